/*
 * Declares an empty marker interface nested inside another empty interface.
 */
package com.norberex.boiler;

public interface BoilerTag {

    public interface Tag {

    }

}
