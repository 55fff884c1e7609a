/*
 * Fixed list of selectable countries with short code and dial prefix, each display name resolved
 * through Strings when COUNTRIES is first built. The constructor is private, so the array's three
 * entries are the only instances. toString returns the name so entries can be shown directly, and
 * because two entries share "+1" a dial code does not identify one country.
 */
package app.log;

import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class Country {
  public static final Country[] COUNTRIES = {
      new Country(R.string.country_united_states, "US", "+1"),
      new Country(R.string.country_united_kingdom, "GB", "+44"),
      new Country(R.string.country_canada, "CA", "+1")
  };

  private final String displayName;
  private final String code;
  private final String dialCode;

  private Country(int displayName, String code, String dialCode) {
    this.displayName = Strings.getString(displayName);
    this.code = code;
    this.dialCode = dialCode;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return displayName;
  }

  public String getDialCode() {
    return dialCode;
  }

  @Override
  public String toString() {
    return displayName;
  }
}
