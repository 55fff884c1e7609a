package com.norberex.boiler;

/**
 * Marks an object as having a label.
 *
 */
public interface Labeled {

    /**
     * Every item in an ItemCollection is seen only through these two methods.
     */
    String getLabel();
    boolean isEnabled();

}
