/*
 * Pairs each supported boiler model with one configuration profile object and exposes that
 * profile's parameters, family, converter, title, name and display types through delegating
 * getters, plus a display name that callers set separately. Each constant builds its profile once,
 * when the enum is first loaded, so every caller shares the same profile and display-name state.
 */
package com.norberex.boiler.N.settings;

import com.norberex.boiler.config.ArmorModel;
import com.norberex.boiler.config.CrestAltPageProfile;
import com.norberex.boiler.config.CrestConfig;
import com.norberex.boiler.config.CrestModel;
import com.norberex.boiler.config.CrestO2Config;
import com.norberex.boiler.config.CrestPageProfile;
import com.norberex.boiler.config.CrestProofConfig;
import com.norberex.boiler.config.FtxlKhHeraldProfile;
import com.norberex.boiler.config.GalaxieWhProfile;
import com.norberex.boiler.config.KbWhProfile;
import com.norberex.boiler.config.NobleCombiProfile;
import com.norberex.boiler.config.NobleProfile;
import com.norberex.boiler.config.PowerFinExtSettings;
import com.norberex.boiler.config.PowerFinSettings;
import com.norberex.boiler.config.PowerFinWhSettings;
import com.norberex.boiler.config.ShieldSettings;
import com.norberex.boiler.config.UnknownSettings;
import app.limits.RangeProvider;
import app.limits.SettingConverter;
import app.limits.source.Source;

public enum BoilerModel {
    UNKNOWN(new UnknownSettings()),
    CREST_SINGLE_BURNER_REV_A(new CrestPageProfile()),
    CREST_SINGLE_BURNER_REV_K(new CrestAltPageProfile()),
    CREST_SINGLE_BURNER_JOSHUA(new CrestO2Config()),
    CREST_DUAL_BURNER(new CrestModel()),
    CREST_DUAL_BURNER_EAGLE(new CrestProofConfig()),
    CREST_DUAL_BURNER_B2(new CrestConfig()),
    POWER_FIN(new PowerFinSettings()),
    POWER_FIN_D2(new PowerFinExtSettings()),
    POWER_FIN_WATER_HEATER(new PowerFinWhSettings()),
    GALAXIE(new GalaxieWhProfile()),
    FTXL(new FtxlKhHeraldProfile()),
    KNIGHT(new KbWhProfile()),
    NOBLE(new NobleProfile()),
    NOBLE_COMBI(new NobleCombiProfile()),
    ARMOR(new ArmorModel()),
    SHIELD(new ShieldSettings());

    /**
     * The config type is written out in full because it has the same simple name as this enum; the
     * field is neither private nor final, so code in this package can replace a constant's
     * profile.
     */
    com.norberex.boiler.config.BoilerModel profile;

    BoilerModel(com.norberex.boiler.config.BoilerModel profile) {
        this.profile = profile;
    }

    /**
     * Scans the profile's parameter list in order and compares each entry by reference with ==,
     * stopping at the first match; an empty list gives false.
     */
    public boolean supports(BoilerParameter parameter) {
        for (BoilerParameter supportedParam : profile.getParameters()) {
            if(supportedParam == parameter) {
                return true;
            }
        }
        return false;
    }

    public com.norberex.boiler.config.BoilerModel getProfile() {
        return this.profile;
    }

    // Name of the model as shown to the user
    private String displayName;


    /**
     * Returns null until setDisplayName has been called for this constant, and the value is held
     * per constant, not per profile.
     */
    public String getDisplayName() {
        return this.displayName;
    }
    public Source getParameterSet() {
        return profile.getFamily();
    }
    public SettingConverter getParameterType() {
        return profile.getFamily().getProvider();
    }

    /**
     * getCode returns the profile's title and getLabel returns its name.
     */
    public String getCode() {
        return profile.getTitle();
    }
    public String getLabel() {
        return profile.getName();
    }
    public RangeProvider getDefaults() {
        return profile.getDisplayTypes();
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }
}
