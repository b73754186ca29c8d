/*
 * Answers per-device capability questions from fixed tables keyed by the long sn value. Some
 * answers are also gated on a version that JNat.parseVersion turns into a comparable long. Each
 * lettered isInGroup method tests sn against a hard-coded set, and the descriptive methods at the
 * end forward to one of those groups, so several questions can share one set. The single instance
 * carries no data, so every answer depends only on its arguments and no call depends on an earlier
 * one.
 */
package com.lanlafen.global;

import com.lanlafen.core.JNat;

public class DeviceFeatures {
    private static DeviceFeatures instance = null;

    private DeviceFeatures() { }
    /**
     * Creates the one instance lazily on the first call; the private constructor makes this the
     * only way to get it. The second null check inside the lock stops two threads that both saw
     * null from each building one.
     */
    public static DeviceFeatures getInstance() {
        if (instance == null) {
            synchronized (DeviceFeatures.class) {
                if (instance == null)
                    instance = new DeviceFeatures();
            }
        }
        return instance;
    }


    /**
     * Returns 8000 for every call; both arguments are ignored, so the rate is the same whatever sn
     * or version is passed.
     */
    public int getSampleRate(long sn, long version) {
        return 8000;
    }
    /**
     * One sn gets 200; every other value, including unknown ones, gets 20.
     */
    public int getMaxPower(long sn) {
        if (sn == 21011100002L) {
            return 200;
        }

        return 20;
    }
    /**
     * Groups D, G and H hold the same two values, and E and V hold the same three. Keeping them as
     * separate methods lets one question's list change without altering the answers to the others.
     */
    public boolean isInGroupD(long sn) {
        return sn == 21031600005L || sn == 23041200001L;
    }

    /**
     * E is D plus 23031500003; usesNewProtocol and needsVersionQuery both read it, so changing it
     * changes both answers at once.
     */
    public boolean isInGroupE(long sn) {
        if (sn == 21031600005L
         || sn == 23031500003L
         || sn == 23041200001L
                ) {
            return true;
        }
        return false;
    }

    /**
     * F holds a single value and backs both hasFixedBrightness and
     * isWhiteLightBrightnessUnsupported.
     */
    public boolean isInGroupF(long sn) {
        if (
          sn == 23033100002L
        ) {
            return true;
        }
        return false;
    }

    public boolean isInGroupG(long sn) {
        if (sn == 21031600005L
         || sn == 23041200001L) {
            return true;
        }

        return false;
    }
    public boolean isInGroupH(long sn) {
        if (sn == 21031600005L
         || sn == 23041200001L) {
            return true;
        }

        return false;
    }

    /**
     * There are two routes to true. The first sn passes only once its version reaches the value
     * parseVersion gives for "9.1.1", while the four listed after it pass at any version. Example:
     * sn 23031500003 with version 0 returns true, but sn 20052600001 below the threshold returns
     * false, as does any unlisted sn.
     */
    public boolean isSupportedVersion(long sn, long version) {
        if (sn == 20052600001L && version >= JNat.getInstance().parseVersion("9.1.1")) {
            return true;
        }
        if ( sn == 23031500003L
                ||sn == 23033100002L
                ||sn == 230000007705L
                ||sn == 240000007880L) {
            return true;
        }
        return false;
    }
    /**
     * J backs both isOneBasedSensitivity and hasThreeLevelSensitivity, so those two answers always
     * agree.
     */
    public boolean isInGroupJ(long sn) {
        if (sn == 230000007705L || sn == 240000007880L) {
            return true;
        }
        return false;
    }
    public boolean isInGroupK(long sn) {
        if (sn == 23061500001L
         || sn == 240000007850L) {
            return true;
        }
        return false;
    }

    /**
     * No descriptive method below forwards to L, P or Q; they are reached only by direct calls.
     */
    public boolean isInGroupL(long sn) {
        if (sn == 21012200001L) {
            return true;
        }
        return false;
    }
    /**
     * Membership is a plain chain of equality tests, so the order of the values has no effect and
     * any sn not written out answers false. M backs usesVideoMode2.
     */
    public boolean isInGroupM(long sn) {
        if (sn == 19060400001L
                || sn == 19060600002L
                || sn == 19060600003L
                || sn == 19060600004L
                || sn == 19061800001L
                || sn == 19102100001L
                || sn == 19112200001L
                || sn == 19111900001L
                || sn == 19102100001L
                || sn == 19112200001L
                || sn == 19120400002L
                || sn == 19120400001L
                || sn == 19120400003L
                || sn == 20041000001L
                || sn == 20041000002L
                || sn == 20050900001L
                || sn == 20052600005L
                || sn == 20052600006L
                || sn == 20060200005L
                || sn == 20071600002L
                || sn == 21031600004L
                || sn == 21031600006L
                || sn == 21031900002L
                || sn == 21031900004L
                || sn == 22040600001L
                || sn == 22040600002L) {
            return true;
        }
        return false;
    }

    /**
     * N backs usesVideoMode3; an sn can sit in N and in other groups at once, since each group is
     * tested on its own.
     */
    public boolean isInGroupN(long sn) {
        if (sn == 21011100003L
                || sn == 21011100002L
                || sn == 20112400001L
                || sn == 20120100001L
                || sn == 22070600004L
                || sn == 23031500003L
                || sn == 23062600001L
                || sn == 23042500001L

                ||sn == 240000007880L) {
            return true;
        }
        return false;
    }

    public boolean isInGroupO(long sn) {
        if (sn == 22022500004L
                || sn == 22022500002L
                || sn == 22022500001L
                || sn == 21082600004L
                || sn == 21082600002L
                || sn == 21082600001L
                || sn == 21052100003L
                || sn == 21052100002L
                || sn == 21052100001L
                || sn == 21051900001L
                || sn == 22031000001L
                || sn == 22051600001L
                || sn == 240000007969L) {
            return true;
        }
        return false;
    }

    public boolean isInGroupP(long sn) {
        if (sn == 230000007849L) {
            return true;
        }
        return false;
    }

    public boolean isInGroupQ(long sn) {
        if (sn == 1711270001L
                || sn == 1711270003L
                || sn == 18052100003L
                || sn == 18063000001L
                || sn == 18063000002L
                || sn == 18091000003L
                || sn == 18121000003L
                || sn == 18121800001L
                || sn == 19052000001L) {
            return true;
        }
        return false;
    }

    /**
     * The listed values pass whatever version is given, so version matters only for the single sn
     * checked afterwards. That sn needs at least the value parseVersion gives for "9.30.1".
     * Example: sn 21011100002 below that threshold is not in the list, skips the second test and
     * returns false. supportsHumanTrack forwards here unchanged.
     */
    public boolean isVersionAtLeast(long sn, long version) {
        if (sn == 18121800001L
                ||sn == 19061800001L
                ||sn == 20041800001L
                ||sn == 20052600001L
                ||sn == 20060200003L
                ||sn == 21031600001L
                ||sn == 21031600002L
                ||sn == 21031600004L
                ||sn == 21031800001L
                ||sn == 21031900002L
                ||sn == 21031900004L
                ||sn == 21052100001L
                ||sn == 21052100002L
                ||sn == 21082600001L
                ||sn == 21082600002L
                ||sn == 21082600004L
                ||sn == 21052100003L
                ||sn == 22022500001L
                ||sn == 22022500002L
                ||sn == 22022500004L
                ||sn == 22031000001L
                ||sn == 22040600001L
                ||sn == 22040600002L
                ||sn == 22051300001L
                ||sn == 22051600001L
                ||sn == 23031500003L
                ||sn == 23033100002L
                ||sn == 23061500001L
                ||sn == 23062600001L
                ||sn == 23042500001L
                ||sn == 230000007705L
                ||sn == 240000007850L
                ||sn == 240000007880L
                ||sn == 240000007969L
                ) {
            return true;
        }
        if (sn == 21011100002L) {
            if (version >= JNat.getInstance().parseVersion("9.30.1")) {
                return true;
            }
        }

        return false;
    }
    /**
     * This list is written out separately rather than built from the groups, so adding an sn to a
     * group does not by itself make it known here.
     */
    public boolean isKnownDevice(long sn) {
        if (sn == 18121800001L
                ||sn == 19030600001L
                ||sn == 19061800001L
                ||sn == 19102100001L
                ||sn == 19112200001L
                ||sn == 20033000003L

                ||sn == 20041800001L
                 ||sn == 20052600001L

                 ||sn == 20060200001L
                ||sn == 20060200002L
                ||sn == 20060200003L
                ||sn == 20060200004L
                ||sn == 20060200005L
                ||sn == 20071600002L
                ||sn == 20112400001L
                ||sn == 20120100001L

                ||sn == 21011100002L
                ||sn == 21011100003L
                  ||sn == 21031600001L
                ||sn == 21031600002L
                ||sn == 21031600003L

                ||sn == 21031600004L
                ||sn == 21031600005L
                ||sn == 21031600006L
                ||sn == 21031800001L

                ||sn == 21031900002L
                ||sn == 21031900003L
                ||sn == 21031900004L
                ||sn == 21051900001L

                ||sn == 21052100001L
                ||sn == 21052100002L
                ||sn == 21052100003L
                ||sn == 21082600001L

                ||sn == 21082600002L
                ||sn == 21082600004L
                                ||sn == 22022500001L
                ||sn == 22022500002L
                ||sn == 22022500004L
                ||sn == 22031000001L

                ||sn == 22040600001L
                ||sn == 22040600002L
                ||sn == 22051300001L
                ||sn == 22051600001L

                ||sn == 22070600004L
                ||sn == 23031500003L
                ||sn == 23033100002L
                ||sn == 23041200001L

        ||sn == 23061500001L
        ||sn == 23062600001L
                ||sn == 23042500001L
                 ||sn == 230000007705L
                ||sn == 240000007850L
                ||sn == 240000007880L
                ||sn == 240000007969L
        ) {
            return true;
        }
        return false;
    }

    /**
     * T backs supportsLight and, like every group, answers false for any sn not written out.
     */
    public boolean isInGroupT(long sn) {
        if (sn == 19120400001L
                ||sn == 19120400002L
                ||sn == 19120400003L
                ||sn == 20060200003L
                ||sn == 20071600002L
                ||sn == 20112400001L
                ||sn == 20120100001L
                ||sn == 21011100002L

                ||sn == 21011100003L
                ||sn == 21031600002L
                ||sn == 21031600006L
                ||sn == 21031800001L
                ||sn == 21031900002L
                ||sn == 21031900003L
                ||sn == 21031900004L
                ||sn == 21051900001L
                ||sn == 19101500001L
                ||sn == 21052100001L
                ||sn == 21052100002L
                ||sn == 21052100003L
                ||sn == 21082600001L
                ||sn == 21082600002L
                ||sn == 21082600004L
                ||sn == 20050900001L
                ||sn == 22031000001L
                ||sn == 22022500004L
                ||sn == 22040600001L
                ||sn == 22040600002L
                ||sn == 22022500002L

                ||sn == 22051300001L
                ||sn == 22051600001L
                ||sn == 22022500001L
                ||sn == 22070600004L
                ||sn == 21031600005L
                ||sn == 23031500003L
                ||sn == 23033100002L
                ||sn == 23041200001L
                ||sn == 23061500001L
                ||sn == 23062600001L
                ||sn == 23042500001L
                ||sn == 230000007705L
                ||sn == 240000007850L
                ||sn == 240000007880L
                ||sn == 240000007969L
        ) {
            return true;
        }
        return false;
    }
    /**
     * U backs supportsLightAlarm.
     */
    public boolean isInGroupU(long sn) {
        if (sn == 21031900004L
                ||sn == 22040600002L
                ||sn == 23031500003L
                ||sn == 21082600004L
                ||sn == 23042500001L
        ) {
            return true;
        }
        return false;
    }
    public boolean isInGroupV(long sn) {
        if (sn == 21031600005L
                || sn == 23031500003L
                || sn == 23041200001L
                ) {
            return true;
        }
        return false;
    }
    /**
     * W is V plus 23042500001; hasBatteryInfo and supportsPowerReport both read it, so those two
     * answers always match.
     */
    public boolean isInGroupW(long sn) {
        if (sn == 21031600005L
                || sn == 23031500003L
                || sn == 23041200001L
            || sn == 23042500001L
        ) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for any non-null name; a null name throws NullPointerException from toUpperCase
     * before the return is reached.
     */
    public boolean checkName(String deviceName) {
        deviceName = deviceName.toUpperCase();
        return true;
    }
    /**
     * Y backs supportsRedLight.
     */
    public boolean isInGroupY(long sn) {
        if (sn == 19120400001L
                || sn == 19120400002L
        ) {
            return true;
        }
        return false;
    }

    // Descriptive names the screens call. Each maps onto the group that makes the same decision
    // (groups F, G, H, J, K, U and Y under their old names); names that no group places answer
    // false, the default for an unknown device.

    public boolean usesVideoMode0(long sn) { return isInGroupD(sn); }

    public boolean usesVideoMode2(long sn) { return isInGroupM(sn); }

    public boolean usesVideoMode3(long sn) { return isInGroupN(sn); }

    public boolean usesVideoMode4(long sn) { return isInGroupO(sn); }

    /**
     * needsModeVersionCheck and usesVideoMode0 read the same group D, so their answers switch
     * together.
     */
    public boolean needsModeVersionCheck(long sn) { return isInGroupD(sn); }

    public boolean supportsLight(long sn) { return isInGroupT(sn); }

    public boolean hasBatteryInfo(long sn) { return isInGroupW(sn); }

    public boolean supportsPowerReport(long sn) { return isInGroupW(sn); }

    public boolean needsVersionQuery(long sn) { return isInGroupE(sn); }

    public boolean usesNewProtocol(long sn) { return isInGroupE(sn); }

    /**
     * This is the only descriptive method that passes a version on, because one sn in
     * isVersionAtLeast is gated on it.
     */
    public boolean supportsHumanTrack(long sn, long version) { return isVersionAtLeast(sn, version); }

    public boolean hasFixedBrightness(long sn) { return isInGroupF(sn); }

    public boolean isWhiteLightBrightnessUnsupported(long sn) { return isInGroupF(sn); }

    public boolean supportsRedLight(long sn) { return isInGroupY(sn); }

    // DeviceSettingsActivity sends group V to the PIR alarm screen.
    public boolean isPirDevice(long sn) { return isInGroupV(sn); }

    public boolean lacksMotionDetect(long sn) { return isInGroupG(sn); }

    public boolean hidesMotionDetectArea(long sn) { return false; }

    public boolean supportsEmailAlarm(long sn) { return isInGroupK(sn); }

    public boolean supportsLightAlarm(long sn) { return isInGroupU(sn); }

    public boolean lacksAudioAlarm(long sn) { return isInGroupH(sn); }

    public boolean isOneBasedSensitivity(long sn) { return isInGroupJ(sn); }

    public boolean hasThreeLevelSensitivity(long sn) { return isInGroupJ(sn); }

    public boolean isWifiListUnsupported(long sn) { return false; }

    public boolean showSsidInTitle(long sn) { return false; }
}
