/*
 * Checks that each BoilerModel's profile decodes raw lockout and blocking codes with its own
 * table, so the same number gives a different result, or none, depending on the model. lockouts
 * and blocks reach the lookups through the model's profile, and a code with no entry returns null.
 */
package com.norberex.boiler.N.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norberex.boiler.BlockReason;
import com.norberex.boiler.FaultCode;
import com.norberex.boiler.N.settings.BoilerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockoutCodeLookupTest {

    private static LockoutCodeLookup lockouts(BoilerModel model) {
        // The lockout lookup is the object the profile returns from getSettingsSource.
        return model.getProfile().getSettingsSource();
    }

    private static BlockingCodeLookup blocks(BoilerModel model) {
        // The blocking lookup is the object the profile returns from getSettingsFactory.
        return model.getProfile().getSettingsFactory();
    }

    @Test
    public void eachModelReadsLockoutCodesWithItsOwnTable() {
        LockoutCodeLookup o2 = lockouts(BoilerModel.CREST_SINGLE_BURNER_JOSHUA);
        assertEquals(FaultCode.AIR_DAMPER_DISCONNECT_OPEN_CIRCUIT, o2.lockoutCodeFor(22));
        assertEquals(FaultCode.OUTLET_SENSOR_FAULT, o2.lockoutCodeFor(49));
        // 0 and 999 both fall outside this model's table and give null, whereas KNIGHT maps 0 to
        // NOT_LOCKED_OUT.
        assertNull(o2.lockoutCodeFor(0));
        assertNull(o2.lockoutCodeFor(999));

        LockoutCodeLookup knight = lockouts(BoilerModel.KNIGHT);
        assertEquals(FaultCode.NOT_LOCKED_OUT, knight.lockoutCodeFor(0));
        assertEquals(FaultCode.MEMORY_ERROR, knight.lockoutCodeFor(49));
        // 22 has a meaning for the Crest single burner but none for KNIGHT.
        assertNull(knight.lockoutCodeFor(22));

        // Code 140 decodes differently for the two dual-burner variants.
        assertEquals(FaultCode.BLOWER_PROVING_SWITCH_STUCK_CLOSE_PROOF_OF_CLOSURE_STUCK_CLOSE,
                lockouts(BoilerModel.CREST_DUAL_BURNER_EAGLE).lockoutCodeFor(140));
        assertEquals(FaultCode.BLOWER_PROVING_SWITCH_STUCK_CLOSE,
                lockouts(BoilerModel.CREST_DUAL_BURNER_B2).lockoutCodeFor(140));
        assertEquals(FaultCode.AIR_PRESSURE_SWITCH_OPEN_1, lockouts(BoilerModel.GALAXIE).lockoutCodeFor(237));
    }

    @Test
    public void eachModelReadsBlockingCodesWithItsOwnTable() {
        BlockingCodeLookup crest = blocks(BoilerModel.CREST_SINGLE_BURNER_JOSHUA);
        assertEquals(BlockReason.NOT_BLOCKED, crest.blockingCodeFor(5));
        assertEquals(BlockReason.OUTLET_T, crest.blockingCodeFor(26));
        // 500 maps to the same reason as 26 in the Crest table.
        assertEquals(BlockReason.OUTLET_T, crest.blockingCodeFor(500));
        assertEquals(BlockReason.SERVICE_ACTIVE, crest.blockingCodeFor(507));
        // 3 has no entry, unlike 5, which maps to NOT_BLOCKED, so "absent" and "not blocked" stay
        // distinct.
        assertNull(crest.blockingCodeFor(3));

        BlockingCodeLookup knight = blocks(BoilerModel.KNIGHT);
        assertEquals(BlockReason.FLUE_SENSOR, knight.blockingCodeFor(5));
        assertEquals(BlockReason.OUTLET_T, knight.blockingCodeFor(7));
        assertNull(knight.blockingCodeFor(26));
    }
}
