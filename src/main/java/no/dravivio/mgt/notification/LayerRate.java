/*
 * Represents each supported layer rate as one shared LayerRate instance holding a short code.
 * Every code has a public short constant and a matching LayerRate constant built through the
 * private constructor. from_short turns a raw code back into its shared constant, createValue does
 * the same for any Number, and toString gives a display name. equals and hashCode look only at the
 * code, so LayerRate objects that are not the shared constants, such as deserialized ones, still
 * match the constant with the same code.
 */
package no.dravivio.mgt.notification;

import java.io.Serializable;

import no.dravivio.common.Convertable;

/**
 * Java representation of the Layer Rate type.
 */
public class LayerRate implements Serializable, Convertable {

    /**
     * Fixed so that serialized LayerRate objects stay readable by this class; changing it makes
     * streams written with the old value fail to deserialize.
     */
    static final long serialVersionUID = -3198074288493427509L;

    /**
     * Each code comes as a pair: the short is the raw value used as a case label in the switches
     * below, and the LayerRate after it is the shared instance for that code. Codes are sparse (1,
     * 2, 4, 5, 7, ...). A new code needs its pair here and a case in both toString and from_short,
     * or from_short rejects it and toString reports it as not defined.
     */
    public static final short     _LR_Not_Applicable                       = 1;
    /**
     * Built during class initialization from the compile-time constant just above, so the
     * constructor always receives the intended code.
     */
    public static final LayerRate LR_Not_Applicable                        = new LayerRate(_LR_Not_Applicable);
    public static final short     _LR_T1_and_DS1_1_5M                      = 2;
    public static final LayerRate LR_T1_and_DS1_1_5M                       = new LayerRate(_LR_T1_and_DS1_1_5M);
    public static final short     _LR_T3_and_DS3_45M                       = 4;
    public static final LayerRate LR_T3_and_DS3_45M                        = new LayerRate(_LR_T3_and_DS3_45M);
    public static final short     _LR_E1_2M                                = 5;
    public static final LayerRate LR_E1_2M                                 = new LayerRate(_LR_E1_2M);
    public static final short     _LR_E3_34M                               = 7;
    public static final LayerRate LR_E3_34M                                = new LayerRate(_LR_E3_34M);
    public static final short     _LR_TU12_VC12                            = 11;
    public static final LayerRate LR_TU12_VC12                             = new LayerRate(_LR_TU12_VC12);
    public static final short     _LR_VT6_and_TU2_VC2                      = 12;
    public static final LayerRate LR_VT6_and_TU2_VC2                       = new LayerRate(_LR_VT6_and_TU2_VC2);
    public static final short     _LR_TU3_VC3                              = 13;
    public static final LayerRate LR_TU3_VC3                               = new LayerRate(_LR_TU3_VC3);
    public static final short     _LR_AU4_VC4                              = 15;
    public static final LayerRate LR_AU4_VC4                               = new LayerRate(_LR_AU4_VC4);
    public static final short     _LR_VC4_4c                               = 16;
    public static final LayerRate LR_VC4_4c                                = new LayerRate(_LR_VC4_4c);
    public static final short     _LR_VC4_16c                              = 17;
    public static final LayerRate LR_VC4_16c                               = new LayerRate(_LR_VC4_16c);
    public static final short     _LR_RS_STM1                              = 20;
    public static final LayerRate LR_RS_STM1                               = new LayerRate(_LR_RS_STM1);
    public static final short     _LR_RS_STM4                              = 21;
    public static final LayerRate LR_RS_STM4                               = new LayerRate(_LR_RS_STM4);
    public static final short     _LR_RS_STM16                             = 22;
    public static final LayerRate LR_RS_STM16                              = new LayerRate(_LR_RS_STM16);
    public static final short     _LR_SECTION_OC192_STS192_and_RS_STM64    = 23;
    public static final LayerRate LR_SECTION_OC192_STS192_and_RS_STM64     = new LayerRate(_LR_SECTION_OC192_STS192_and_RS_STM64);
    public static final short     _LR_MS_STM1                              = 25;
    public static final LayerRate LR_MS_STM1                               = new LayerRate(_LR_MS_STM1);
    public static final short     _LR_MS_STM4                              = 26;
    public static final LayerRate LR_MS_STM4                               = new LayerRate(_LR_MS_STM4);
    public static final short     _LR_MS_STM16                             = 27;
    public static final LayerRate LR_MS_STM16                              = new LayerRate(_LR_MS_STM16);
    public static final short     _LR_MS_STM64                             = 28;
    public static final LayerRate LR_MS_STM64                              = new LayerRate(_LR_MS_STM64);
    public static final short     _LR_DSR_OTMx2E                           = 31;
    public static final LayerRate LR_DSR_OTMx2E                            = new LayerRate(_LR_DSR_OTMx2E);
    public static final short     _LR_DSR_OTMx2                            = 32;
    public static final LayerRate LR_DSR_OTMx2                             = new LayerRate(_LR_DSR_OTMx2);
    public static final short     _LR_DSR_OTMx1                            = 33;
    public static final LayerRate LR_DSR_OTMx1                             = new LayerRate(_LR_DSR_OTMx1);
    public static final short     _LR_OTU2E                                = 34;
    public static final LayerRate LR_OTU2E                                 = new LayerRate(_LR_OTU2E);
    public static final short     _LR_OTU2                                 = 35;
    public static final LayerRate LR_OTU2                                  = new LayerRate(_LR_OTU2);
    public static final short     _LR_OTU1                                 = 36;
    public static final LayerRate LR_OTU1                                  = new LayerRate(_LR_OTU1);
    public static final short     _LR_ODU2E                                = 37;
    public static final LayerRate LR_ODU2E                                 = new LayerRate(_LR_ODU2E);
    public static final short     _LR_ODU2                                 = 38;
    public static final LayerRate LR_ODU2                                  = new LayerRate(_LR_ODU2);
    public static final short     _LR_ODU1                                 = 39;
    public static final LayerRate LR_ODU1                                  = new LayerRate(_LR_ODU1);
    public static final short     _LR_ODU0                                 = 40;
    public static final LayerRate LR_ODU0                                  = new LayerRate(_LR_ODU0);
    public static final short     _LR_DSR_CBR10G                           = 41;
    public static final LayerRate LR_DSR_CBR10G                            = new LayerRate(_LR_DSR_CBR10G);
    public static final short     _LR_DSR_2G5                              = 42;
    public static final LayerRate LR_DSR_2G5                               = new LayerRate(_LR_DSR_2G5);
    public static final short     _LR_PHYSICAL_ELECTRICAL                  = 46;
    public static final LayerRate LR_PHYSICAL_ELECTRICAL                   = new LayerRate(_LR_PHYSICAL_ELECTRICAL);
    public static final short     _LR_PHYSICAL_OPTICAL                     = 47;
    public static final LayerRate LR_PHYSICAL_OPTICAL                      = new LayerRate(_LR_PHYSICAL_OPTICAL);
    public static final short     _LR_PHYSICAL_MEDIALESS                   = 48;
    public static final LayerRate LR_PHYSICAL_MEDIALESS                    = new LayerRate(_LR_PHYSICAL_MEDIALESS);
    public static final short     _LR_FAST_ETHERNET                        = 61;
    public static final LayerRate LR_FAST_ETHERNET                         = new LayerRate(_LR_FAST_ETHERNET);
    public static final short     _LR_GIGABIT_ETHERNET                     = 68;
    public static final LayerRate LR_GIGABIT_ETHERNET                      = new LayerRate(_LR_GIGABIT_ETHERNET);
    public static final short     _LR_STM1                                 = 73;
    public static final LayerRate LR_STM1                                  = new LayerRate(_LR_STM1);
    public static final short     _LR_STM4                                 = 74;
    public static final LayerRate LR_STM4                                  = new LayerRate(_LR_STM4);
    public static final short     _LR_STM16                                = 76;
    public static final LayerRate LR_STM16                                 = new LayerRate(_LR_STM16);
    public static final short     _LR_DSR_OC192_STM64                      = 77;
    public static final LayerRate LR_DSR_OC192_STM64                       = new LayerRate(_LR_DSR_OC192_STM64);
    public static final short     _LR_DSR_Gigabit_Ethernet                 = 87;
    public static final LayerRate LR_DSR_Gigabit_Ethernet                  = new LayerRate(_LR_DSR_Gigabit_Ethernet);
    public static final short     _LR_Ethernet                             = 96;
    public static final LayerRate LR_Ethernet                              = new LayerRate(_LR_Ethernet);
    public static final short     _LR_DSR_Fast_Ethernet                    = 97;
    public static final LayerRate LR_DSR_Fast_Ethernet                     = new LayerRate(_LR_DSR_Fast_Ethernet);
    public static final short     _LR_Encapsulation                        = 98;
    public static final LayerRate LR_Encapsulation                         = new LayerRate(_LR_Encapsulation);
    public static final short     _LR_Fragment                             = 99;
    public static final LayerRate LR_Fragment                              = new LayerRate(_LR_Fragment);
    /**
     * Neither toString nor from_short has a case for 20000, so toString on this constant returns
     * "Layer Rate not defined" and from_short(20000) throws; this rate is reached only through the
     * field itself.
     */
    public static final short     _LR_PROPRIETARY_MEF_UNI                  = 20000;
    public static final LayerRate LR_PROPRIETARY_MEF_UNI                   = new LayerRate(_LR_PROPRIETARY_MEF_UNI);

    /**
     * Convert the actual value to a readable string.
     *
     * @return the string describing the value.
     */
    public String toString() {
        // Switches on the raw short code, so the order of the cases has no effect. Some names
        // differ from their constant, for example code 4 gives "T3_45M" and code 12 gives
        // "TU2_VC2", and some codes share a text, so the returned string cannot be turned back
        // into a code.
        switch (value) {
            case _LR_Not_Applicable:
                return "Not_Applicable";
            case _LR_T1_and_DS1_1_5M:
                return "T1_and_DS1_1_5M";
            case _LR_T3_and_DS3_45M:
                return "T3_45M";
            case _LR_E1_2M:
                return "E1_2M";
            case _LR_E3_34M:
                return "E3_34M";
            case _LR_TU12_VC12:
                return "TU12_VC12";
            case _LR_VT6_and_TU2_VC2:
                return "TU2_VC2";
            case _LR_AU4_VC4:
                return "AU4_VC4";
            case _LR_TU3_VC3:
                return "TU3_VC3";
            case _LR_VC4_4c:
                return "VC4_4c";
            case _LR_VC4_16c:
                return "VC4_16c";
            case _LR_RS_STM1:
                return "RS_STM1";
            case _LR_RS_STM4:
                return "RS_STM4";
            case _LR_RS_STM16:
                return "RS_STM16";
            case _LR_MS_STM1:
                return "MS_STM1";
            case _LR_MS_STM4:
                return "MS_STM4";
            case _LR_MS_STM16:
                return "MS_STM16";
            case _LR_MS_STM64:
                return "MS_STM64";
            case _LR_SECTION_OC192_STS192_and_RS_STM64:
                return "SECTION_OC192_STS192_and_RS_STM64";
            case _LR_DSR_OTMx2E:
                return "DSR_OTMx2E";
            case _LR_DSR_OTMx2:
                return "DSR_OTMx2";
            case _LR_DSR_OTMx1:
                return "DSR_OTMx1";
            case _LR_OTU2E:
                return "OTU2E";
            case _LR_OTU2:
                return "OTU2";
            case _LR_OTU1:
                return "OTU1";
            case _LR_ODU2E:
                return "ODU2E";
            case _LR_ODU2:
                return "ODU2";
            case _LR_ODU1:
                return "ODU1";
            case _LR_ODU0:
                return "ODU0";
            case _LR_DSR_CBR10G:
                return "DSR_CBR10G";
            case _LR_DSR_2G5:
                return "DSR_2G5";
            case _LR_PHYSICAL_ELECTRICAL:
                return "PHYSICAL_ELECTRICAL";
            case _LR_PHYSICAL_OPTICAL:
                return "PHYSICAL_OPTICAL";
            case _LR_PHYSICAL_MEDIALESS:
                return "PHYSICAL_MEDIALESS";
            case _LR_STM1:
                return "STM1";
            case _LR_STM4:
                return "STM4";
            case _LR_STM16:
                return "STM16";
            // Codes 68 and 87 both give "Gigabit_Ethernet", just as 61 and 97 both give
            // "Fast_Ethernet" below.
            case _LR_GIGABIT_ETHERNET:
                return "Gigabit_Ethernet";
            case _LR_DSR_Gigabit_Ethernet:
                return "Gigabit_Ethernet";
            case _LR_DSR_OC192_STM64:
                return "DSR_OC192_STM64";
            case _LR_FAST_ETHERNET:
                return "Fast_Ethernet";
            case _LR_DSR_Fast_Ethernet:
                return "Fast_Ethernet";
            case _LR_Ethernet:
                return "Ethernet";
            case _LR_Encapsulation:
                return "ENCAP";
            case _LR_Fragment:
                return "Fragment";
            // Reached for any code without a case, including 20000 and any value outside the
            // table, so toString never throws, unlike from_short.
            default:
                return "Layer Rate not defined";
        }
    }

    /**
     * Returns the raw code, which from_short maps back to the shared constant: LR_ODU2.value() is
     * 38, and from_short((short)38) returns LR_ODU2.
     */
    public short value() {
        return value;
    }

    /**
     * Check if the object is equal to obj.
     *
     * @param obj the value to check for equality with.
     *
     * @return <code>true</code> if <code>obj</code> matches the value of this object, and <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Equality rests only on the short code, never on identity, so a deserialized LayerRate
        // equals the matching constant even though == between them is false. A null obj fails
        // instanceof and gives false.
        if (obj instanceof LayerRate) {
            return value==((LayerRate)obj).value;
        } else {
            return false;
        }
    }

    /**
     * Converts this object to a hash code value.
     *
     * @return an int hash of the value of the object.
     */
    public int hashCode() {
        // The code widened to int is the hash, for example 15 for LR_AU4_VC4. Equal objects share
        // a code and so share a hash, which keeps the equals/hashCode contract.
        return value;
    }

    /**
     * Maps a raw code to its shared constant, so every lookup of the same code returns the same
     * object. A code without a case throws IllegalArgumentException instead of returning null, so
     * callers that read codes from outside must be ready to handle it.
     */
    public static LayerRate from_short (short i) {
        switch (i) {
            case _LR_Not_Applicable:
                return LR_Not_Applicable;
            case _LR_T1_and_DS1_1_5M:
                return LR_T1_and_DS1_1_5M;
            case _LR_T3_and_DS3_45M:
                return LR_T3_and_DS3_45M;
            case _LR_E1_2M:
                return LR_E1_2M;
            case _LR_E3_34M:
                return LR_E3_34M;
            case _LR_TU12_VC12:
                return LR_TU12_VC12;
            case _LR_VT6_and_TU2_VC2:
                return LR_VT6_and_TU2_VC2;
            case _LR_AU4_VC4:
                return LR_AU4_VC4;
            case _LR_TU3_VC3:
                return LR_TU3_VC3;
            case _LR_VC4_4c:
                return LR_VC4_4c;
            case _LR_VC4_16c:
                return LR_VC4_16c;
            case _LR_RS_STM1:
                return LR_RS_STM1;
            case _LR_RS_STM4:
                return LR_RS_STM4;
            case _LR_RS_STM16:
                return LR_RS_STM16;
            case _LR_MS_STM1:
                return LR_MS_STM1;
            case _LR_MS_STM4:
                return LR_MS_STM4;
            case _LR_MS_STM16:
                return LR_MS_STM16;
            case _LR_MS_STM64:
                return LR_MS_STM64;
            case _LR_SECTION_OC192_STS192_and_RS_STM64:
                return LR_SECTION_OC192_STS192_and_RS_STM64;
            case _LR_DSR_OTMx2E:
                return LR_DSR_OTMx2E;
            case _LR_DSR_OTMx2:
                return LR_DSR_OTMx2;
            case _LR_DSR_OTMx1:
                return LR_DSR_OTMx1;
            case _LR_OTU2E:
                return LR_OTU2E;
            case _LR_OTU2:
                return LR_OTU2;
            case _LR_OTU1:
                return LR_OTU1;
            case _LR_ODU2E:
                return LR_ODU2E;
            case _LR_ODU2:
                return LR_ODU2;
            case _LR_ODU1:
                return LR_ODU1;
            case _LR_ODU0:
                return LR_ODU0;
            case _LR_DSR_CBR10G:
                return LR_DSR_CBR10G;
            case _LR_DSR_2G5:
                return LR_DSR_2G5;
            case _LR_PHYSICAL_ELECTRICAL:
                return LR_PHYSICAL_ELECTRICAL;
            case _LR_PHYSICAL_OPTICAL:
                return LR_PHYSICAL_OPTICAL;
            case _LR_PHYSICAL_MEDIALESS:
                return LR_PHYSICAL_MEDIALESS;
            case _LR_STM1:
                return LR_STM1;
            case _LR_STM4:
                return LR_STM4;
            case _LR_STM16:
                return LR_STM16;
            case _LR_GIGABIT_ETHERNET:
                return LR_GIGABIT_ETHERNET;
            case _LR_DSR_Gigabit_Ethernet:
                return LR_DSR_Gigabit_Ethernet;
            case _LR_FAST_ETHERNET:
                return LR_FAST_ETHERNET;
            case _LR_DSR_Fast_Ethernet:
                return LR_DSR_Fast_Ethernet;
            case _LR_Ethernet:
                return LR_Ethernet;
            case _LR_DSR_OC192_STM64:
                return LR_DSR_OC192_STM64;
            case _LR_Encapsulation:
                return LR_Encapsulation;
            case _LR_Fragment:
                return LR_Fragment;
            // Covers gaps such as 3 or 6, negative values and 20000. The message carries the
            // rejected code, for example "LayerRate with value:3 not defined".
            default:
                throw new IllegalArgumentException("LayerRate with value:"+i+" not defined");
        }
    }

    /**
     * Private, so apart from deserialization the constants above are the only instances ever
     * created.
     */
    private LayerRate(short initialValue) {
        value = initialValue;
    }

    /**
     * Assigned only in the constructor and changed by no method, so the shared constants keep
     * their code and their hash stays stable while a LayerRate is stored in a hash set or used as
     * a map key.
     */
    private short value;

    /**
     * Create a LayerRate instance from a object.
     * Supported objects are <code>java.lang.Number</code>.
     *
     * @param value the number to convert.
     *
     * @return the LayerRate instance, or <code>null</code> if the object is not supported.
     */
    public Object createValue(Object value) {
        // Anything other than a Number, null included, fails this test and gets null back.
        if(value instanceof Number) {
            // shortValue keeps the low 16 bits of an integral value, so Integer 65541 becomes 5
            // and gives LR_E1_2M. A Double 5.9 is truncated to 5 and gives the same result.
            short val = ((Number)value).shortValue();
            // An unknown code makes from_short throw IllegalArgumentException; this is not the
            // null that is returned for unsupported types.
            return LayerRate.from_short(val);
        }
        return null;
    }
}
