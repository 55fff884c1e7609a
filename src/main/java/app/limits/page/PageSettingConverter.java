/*
 * Converts Page setting values through ScaleUtil with a factor of 60000 in every scale method and
 * returns null for null input. All scale-up variants call scaleUp and all scale-down variants call
 * scale with that factor, so they agree with each other. The identity-named pair differ from
 * Herald's, which return the input unchanged: here they scale with a factor of 10.
 */
package app.limits.page;

import app.limits.SettingConverter;
import common.scale.ScaleUtil;

public class PageSettingConverter implements SettingConverter {
    @Override
    public Integer scaleUp(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 60000));
    }

    @Override
    public Integer scaleUpLimit(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 60000));
    }

    @Override
    public Integer identityLow(Integer setting) {
        // identityLow uses scale and identityHigh uses scaleUp, the same pairing as the down and
        // up methods with 60000.
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 10));
    }

    @Override
    public Integer identityHigh(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 10));
    }

    @Override
    public Integer scaleDown(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 60000));
    }

    @Override
    public Integer scaleDownLimit(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 60000));
    }

    @Override
    public Integer scaleDownWide(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 60000));
    }

    @Override
    public Integer scaleUpWide(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 60000));
    }

    @Override
    public int getCode() {
        // Reports 6540 and enabled, unlike Herald's -1 and false.
        return 6540;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
