package com.norberex.boiler;

/**
 * Declares an interface for managing a collection of items and listening
 * to changes to those items.
 *
 */
public interface ItemCollection extends Iterable<Labeled> {

    /**
     * A listener that notifies when an item has been added to a collection.
     */
    interface ItemAddListener {

        /**
         * Invoked when an item is added to a collection.
         *
         * @param item the added item
         */
        void onAddItem(Labeled item);

        /**
         * Invoked when an operation to add an item to a collection has finished,
         * regardless of success or failure.
         *
         * @param error the error code produced during the operation
         */
        void onAdd(ErrorCode error);

    }

    /**
     * A listener that notifies when an item has been removed from a collection.
     */
    interface ItemRemoveListener {

        /**
         * Invoked when an item is removed from a collection.
         *
         * @param item the removed item
         */
        void onRemoveItem(Labeled item);

        /**
         * Invoked when an operation to remove an item from a collection has finished,
         * regardless of success or failure.
         *
         * @param error the error code produced during the operation
         */
        void onRemove(ErrorCode error);

    }

    /**
     * A listener that notifies when an item in a collection has been modified.
     */
    interface ItemUpdateListener {

        /**
         * Invoked when an item is updated in a collection.
         *
         * @param item the updated item
         */
        void onUpdateItem(Labeled item);

        /**
         * Invoked when an operation to update an item in a collection has finished,
         * regardless of success or failure.
         *
         * @param error the error code produced during the operation
         */
        void onUpdate(ErrorCode error);

    }

    /**
     * Listens to when a collection of items is emptied, or "reset".
     */
    interface ResetListener {

        /**
         * Invoked after an operation to reset all items in a collection has finished.
         *
         * @param error the error code produced during the operation
         */
        void onResetFor(ErrorCode error);

        /**
         * Takes no error code, unlike onResetFor, which reports the outcome of a reset operation.
         */
        void onReset();

    }

    /**
     * Listens to when a collection of items is refreshed.
     */
    interface CycleListener {

        /**
         * Invoked after an operation to refresh a collection of items has finished.
         *
         * @param error the error code produced during the operation
         */
        void onCycleFor(ErrorCode error);

        /**
         * Takes no error code, unlike onCycleFor, which reports the outcome of a refresh
         * operation.
         */
        void onCycle();

    }

}
