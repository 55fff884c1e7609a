package com.norberex.boiler;

import java.util.Objects;

/**
 * Describes the control configuration of the boiler. Namely, what type of heating it provides
 * and what control mode it operates under.
 *
 */
public class HeatingConfig {
    /**
     * Only mode must be non-null; type may be null. The four flags feed hasAnyDemand, which is
     * true when at least one of them is set.
     */
    private final boolean spaceHeat;
    private final boolean hotWater;
    private final boolean frostProtection;
    private final boolean postRunPump;
    private final ControlMode mode;
    private final ControlType type;

    public HeatingConfig(boolean spaceHeat, boolean hotWater, boolean frostProtection,
                         boolean postRunPump, ControlMode mode, ControlType type) {
        super();
        // Mode is the one required argument; a null mode throws before any field is assigned.
        if(mode == null) {
            throw new IllegalArgumentException();
        }

        this.spaceHeat = spaceHeat;
        this.hotWater = hotWater;
        this.frostProtection = frostProtection;
        this.postRunPump = postRunPump;
        this.mode = mode;
        this.type = type;
    }

    public ControlMode getMode() {
        return this.mode;
    }

    public ControlType getType() {
        return this.type;
    }

    /**
     * Tells if any demand type (space heat, hot water, frost protection, post-run pump) is active.
     *
     * @return {@code true} if there is an active demand type; {@code false} otherwise
     */
    public boolean hasAnyDemand() { return this.spaceHeat || this.hotWater || this.frostProtection || this.postRunPump; }

    public boolean getHotWater() {
        return this.hotWater;
    }

    public boolean getFrostProtection() {
        return frostProtection;
    }

    @Override
    public boolean equals(Object other) {
        if(other == null) {
            return false;
        } else if(other == this) {
            return true;
        } else if(!(other instanceof HeatingConfig)) {
            return false;
        }

        HeatingConfig otherConfig = (HeatingConfig)other;
        // Compares the four flags and mode only, so two configs that differ just in type are
        // equal.
        return otherConfig.spaceHeat == this.spaceHeat && otherConfig.hotWater == this.hotWater && otherConfig.frostProtection == this.frostProtection && otherConfig.postRunPump == this.postRunPump && this.mode == otherConfig.mode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spaceHeat, hotWater, frostProtection, postRunPump, mode);
    }

    public boolean getPostRunPump() {
        return postRunPump;
    }

    public boolean getSpaceHeat() { return spaceHeat; }

    /**
     * Defines the possible inputs to a control zone.
     *
     */
    public enum ControlType {
        HW_WaterHeater ,
        HW_TankNormal ,
        HW_TankZone ,
        SH_Thermostat ,
        SH_BMS ,
        SH_Cascade ,
        SH_Modbus ,
        FrostProtection ,
        HW_PostRunPump ,
        SH_PostRunPump ,
        None
    }

    /**
     * Defines the possible control sources for a boiler's control zone.
     *
     */
    public enum ControlMode {
        NONE ,
        TANK ,
        SH1 ,
        SH2 ,
        SH3 ,
        FROST_PROTECTION ,
        POST_RUN_PUMP
    }

}
