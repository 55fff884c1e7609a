/*
 * Base for queued actions that call the Ayla SDK, with listeners that turn one SDK callback into
 * the completion of the action. A Volley success ends the action with SUCCESS, whatever the
 * response holds. An Ayla error ends it with the code that toErrorCode picks from the error type's
 * position, where a null error or an unlisted position gives OTHER_ERROR.
 */
package com.norberex.ayla.boiler;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.ActionQueue;

public abstract class AylaAction extends ActionQueue.QueuedAction {
    public static ErrorCode toErrorCode(AylaError aylaError) {
        if(aylaError == null)
            return ErrorCode.OTHER_ERROR;

        // Mapped by the declaration order of the Ayla error types
        switch(aylaError.getErrorType().ordinal()) {
            case 0:
                return ErrorCode.OTHER_ERROR;
            case 1:
                return ErrorCode.PERMISSION_DENIED;
            case 2:
                return ErrorCode.CONNECTION_ERROR;
            case 3:
                return ErrorCode.UNABLE_TO_PROCESS;
            case 4:
                return ErrorCode.SERVER_ERROR;
            case 5:
                return ErrorCode.TIMED_OUT;
            case 6:
                return ErrorCode.INVALID_PARAMETERS;
            case 7:
                return ErrorCode.OTHER_ERROR;
            case 8:
                return ErrorCode.PERMISSION_DENIED;
            case 9:
                return ErrorCode.SERVER_ERROR;
            case 10:
                return ErrorCode.OTHER_ERROR;
            default:
                return ErrorCode.OTHER_ERROR;
        }
    }

    /**
     * This is an inner, non-static class, so it must be created from an action instance, and
     * complete() ends that enclosing action.
     */
    public class SuccessListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            complete(ErrorCode.SUCCESS);
        }
    }

    public class ErrorListener implements com.aylanetworks.aylasdk.error.ErrorListener {
        @Override
        public void onErrorResponse(AylaError error) {
            complete(AylaAction.toErrorCode(error));
        }
    }

    public AylaAction() {
        super(30000);
    }
}
