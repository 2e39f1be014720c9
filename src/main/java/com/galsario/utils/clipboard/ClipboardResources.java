/*
 * Holds integer values as public static int fields grouped into non-instantiable nested classes
 * named by kind: integer, plurals, color, dimen, id, xml, bool, layout, style, attr and styleable.
 * None of the fields is final, so none is a compile-time constant: callers read the current value
 * at run time, and any code can reassign one for every user. Styleable builds int arrays partly
 * from Attr fields and partly from literals, and also holds small ints counting up from 0. No code
 * here ties a count or index field to a particular array.
 */
package com.galsario.utils.clipboard;

/**
 * Wrapper class for all resources in package
 */
public final class ClipboardResources {
    /**
     * This class cannot be instantiated.
     */
    private ClipboardResources() {
    }

    /**
     * Single field; being non-final, it is read through this class at run time rather than copied
     * into code that uses it.
     */
    public static final class Integer {
        public static int INTEGER_A = 2131361864;

        /**
         * This class cannot be instantiated.
         */
        private Integer() {
        }
    }

    /**
     * Single field, mutable like every field in this wrapper.
     */
    public static final class Plurals {
        public static int PLURALS_A = 2131953084;

        /**
         * This class cannot be instantiated.
         */
        private Plurals() {
        }
    }

    /**
     * Twenty-two fields, COLOR_A through COLOR_V; each is its own mutable static, so reassigning
     * one leaves the others unchanged.
     */
    public static final class Color2 {
        public static int COLOR_A = 2131165274;
        public static int COLOR_B = 2131165275;
        public static int COLOR_C = 2131165276;
        public static int COLOR_D = 2131165277;
        public static int COLOR_E = 2131165278;
        public static int COLOR_F = 2131165279;
        public static int COLOR_G = 2131165280;
        public static int COLOR_H = 2131165980;
        public static int COLOR_I = 2131165981;
        public static int COLOR_J = 2131165982;
        public static int COLOR_K = 2131165983;
        public static int COLOR_L = 2131165984;
        public static int COLOR_M = 2131165985;
        public static int COLOR_N = 2131165986;
        public static int COLOR_O = 2131165987;
        public static int COLOR_P = 2131165988;
        public static int COLOR_Q = 2131165989;
        public static int COLOR_R = 2131165990;
        public static int COLOR_S = 2131165991;
        public static int COLOR_T = 2131165992;
        public static int COLOR_U = 2131165993;
        public static int COLOR_V = 2131165994;

        /**
         * This class cannot be instantiated.
         */
        private Color2() {
        }
    }

    /**
     * Twelve fields, DIMEN_A through DIMEN_L.
     */
    public static final class Dimen {
        public static int DIMEN_A = 2131231966;
        public static int DIMEN_B = 2131231967;
        public static int DIMEN_C = 2131231968;
        public static int DIMEN_D = 2131231969;
        public static int DIMEN_E = 2131231970;
        public static int DIMEN_F = 2131231971;
        public static int DIMEN_G = 2131231972;
        public static int DIMEN_H = 2131231973;
        public static int DIMEN_I = 2131231975;
        public static int DIMEN_J = 2131231976;
        public static int DIMEN_K = 2131231977;
        public static int DIMEN_L = 2131231978;

        /**
         * This class cannot be instantiated.
         */
        private Dimen() {
        }
    }

    /**
     * Seventy-three fields: ID_A to ID_Z, ID_a to ID_z and ID_a0 to ID_u0. Java names are
     * case-sensitive, so ID_A and ID_a are different fields holding different values.
     */
    public static final class Id {
        public static int ID_A = 2131296301;
        public static int ID_B = 2131296302;
        public static int ID_C = 2131296303;
        public static int ID_D = 2131296304;
        public static int ID_E = 2131296305;
        public static int ID_F = 2131296306;
        public static int ID_G = 2131296307;
        public static int ID_H = 2131296329;
        public static int ID_I = 2131296333;
        public static int ID_J = 2131296360;
        public static int ID_K = 2131296381;
        public static int ID_L = 2131296386;
        public static int ID_M = 2131296426;
        public static int ID_N = 2131296452;
        public static int ID_O = 2131296573;
        public static int ID_P = 2131296665;
        public static int ID_Q = 2131296805;
        public static int ID_R = 2131296910;
        public static int ID_S = 2131296915;
        public static int ID_T = 2131296938;
        public static int ID_U = 2131296960;
        public static int ID_V = 2131297054;
        public static int ID_W = 2131297055;
        public static int ID_X = 2131297259;
        public static int ID_Y = 2131297265;
        public static int ID_Z = 2131297266;
        /**
         * From here lower-case and 0-suffixed names alternate; their order in the source has no
         * effect on any value.
         */
        public static int ID_a = 2131296275;
        public static int ID_a0 = 2131297267;
        public static int ID_b = 2131296276;
        public static int ID_b0 = 2131297436;
        public static int ID_c = 2131296277;
        public static int ID_c0 = 2131297438;
        public static int ID_d = 2131296278;
        public static int ID_d0 = 2131297675;
        public static int ID_e = 2131296279;
        public static int ID_e0 = 2131297676;
        public static int ID_f = 2131296280;
        public static int ID_f0 = 2131297677;
        public static int ID_g = 2131296281;
        public static int ID_g0 = 2131297678;
        public static int ID_h = 2131296282;
        public static int ID_h0 = 2131297680;
        public static int ID_i = 2131296283;
        public static int ID_i0 = 2131297681;
        public static int ID_j = 2131296284;
        public static int ID_j0 = 2131297682;
        public static int ID_k = 2131296285;
        public static int ID_k0 = 2131297683;
        public static int ID_l = 2131296286;
        public static int ID_l0 = 2131297684;
        public static int ID_m = 2131296287;
        public static int ID_m0 = 2131297686;
        public static int ID_n = 2131296288;
        public static int ID_n0 = 2131297687;
        public static int ID_o = 2131296289;
        public static int ID_o0 = 2131297688;
        public static int ID_p = 2131296290;
        public static int ID_p0 = 2131297689;
        public static int ID_q = 2131296291;
        public static int ID_q0 = 2131297705;
        public static int ID_r = 2131296292;
        public static int ID_r0 = 2131297706;
        public static int ID_s = 2131296293;
        public static int ID_s0 = 2131297725;
        public static int ID_t = 2131296294;
        public static int ID_t0 = 2131297729;
        public static int ID_u = 2131296295;
        public static int ID_u0 = 2131297985;
        public static int ID_v = 2131296296;
        public static int ID_w = 2131296297;
        public static int ID_x = 2131296298;
        public static int ID_y = 2131296299;
        public static int ID_z = 2131296300;

        /**
         * This class cannot be instantiated.
         */
        private Id() {
        }
    }

    /**
     * Single field.
     */
    public static final class Xml {
        public static int XML_A = 2132148251;

        /**
         * This class cannot be instantiated.
         */
        private Xml() {
        }
    }

    /**
     * Four fields, BOOL_A through BOOL_D.
     */
    public static final class Bool {
        public static int BOOL_A = 2131099683;
        public static int BOOL_B = 2131099684;
        public static int BOOL_C = 2131100517;
        public static int BOOL_D = 2131100518;

        /**
         * This class cannot be instantiated.
         */
        private Bool() {
        }
    }

    /**
     * Seven fields, LAYOUT_A through LAYOUT_G.
     */
    public static final class Layout {
        public static int LAYOUT_A = 2131492921;
        public static int LAYOUT_B = 2131493121;
        public static int LAYOUT_C = 2131493122;
        public static int LAYOUT_D = 2131493131;
        public static int LAYOUT_E = 2131493132;
        public static int LAYOUT_F = 2131493136;
        public static int LAYOUT_G = 2131493137;

        /**
         * This class cannot be instantiated.
         */
        private Layout() {
        }
    }

    /**
     * Seven fields, STYLE_A through STYLE_G.
     */
    public static final class Style {
        public static int STYLE_A = 2132017713;
        public static int STYLE_B = 2132017714;
        public static int STYLE_C = 2132017716;
        public static int STYLE_D = 2132017719;
        public static int STYLE_E = 2132017721;
        public static int STYLE_F = 2132018096;
        public static int STYLE_G = 2132018097;

        /**
         * This class cannot be instantiated.
         */
        private Style() {
        }
    }

    /**
     * Seventeen fields, ATTR_A through ATTR_Q; every one except ATTR_N is also read by a Styleable
     * array, which copies its value when Styleable is first initialised.
     */
    public static final class Attr {
        public static int ATTR_A = 2130968629;
        public static int ATTR_B = 2130969124;
        public static int ATTR_C = 2130969126;
        public static int ATTR_D = 2130969127;
        public static int ATTR_E = 2130969129;
        public static int ATTR_F = 2130969130;
        public static int ATTR_G = 2130969131;
        public static int ATTR_H = 2130969132;
        public static int ATTR_I = 2130969133;
        public static int ATTR_J = 2130969134;
        public static int ATTR_K = 2130969135;
        public static int ATTR_L = 2130969136;
        public static int ATTR_M = 2130969249;
        public static int ATTR_N = 2130969492;
        public static int ATTR_O = 2130969576;
        public static int ATTR_P = 2130969630;
        public static int ATTR_Q = 2130969968;

        /**
         * This class cannot be instantiated.
         */
        private Attr() {
        }
    }

    /**
     * Styleable's class initialisation first initialises Attr and copies its current values into
     * the arrays; reassigning an Attr field afterwards does not change an array already built. The
     * arrays are public and mutable, so an element written by one caller is seen by all.
     */
    public static final class Styleable {
        /**
         * The _COUNT fields are plain numbers; nothing here links them to the length of any array.
         */
        public static int STYLEABLE_A_COUNT = 7;
        public static int STYLEABLE_B_COUNT = 8;
        /**
         * STYLEABLE_B and STYLEABLE_C are 0 and 1; each scalar group below likewise counts up from
         * 0.
         */
        public static int STYLEABLE_B = 0;
        public static int STYLEABLE_C = 1;
        public static int STYLEABLE_C_COUNT = 9;
        public static int STYLEABLE_E = 0;
        public static int STYLEABLE_E_INDEX = 0;
        public static int STYLEABLE_F = 1;
        public static int STYLEABLE_F_INDEX = 1;
        public static int STYLEABLE_G = 2;
        public static int STYLEABLE_G_INDEX = 2;
        public static int STYLEABLE_H = 3;
        public static int STYLEABLE_H_INDEX = 3;
        public static int STYLEABLE_I = 4;
        public static int STYLEABLE_I_INDEX = 4;
        /**
         * STYLEABLE_J is the int 5 and is a separate field from the array STYLEABLE_J_ARRAY below.
         */
        public static int STYLEABLE_J = 5;
        public static int STYLEABLE_K = 6;
        public static int STYLEABLE_K_INDEX = 0;
        public static int STYLEABLE_L = 7;
        public static int STYLEABLE_L_INDEX = 1;
        public static int STYLEABLE_M = 8;
        public static int STYLEABLE_M_INDEX = 2;
        public static int STYLEABLE_N = 9;
        public static int STYLEABLE_N_INDEX = 3;
        public static int STYLEABLE_O = 10;
        public static int STYLEABLE_O_INDEX = 4;
        public static int STYLEABLE_P = 11;
        public static int STYLEABLE_P_INDEX = 5;
        public static int STYLEABLE_Q_INDEX = 6;
        public static int STYLEABLE_R_INDEX = 7;
        /**
         * R and S restart at 0 and 1, and T to Z at 0 to 6, independent of the run E to P, which
         * reaches 11.
         */
        public static int STYLEABLE_R = 0;
        public static int STYLEABLE_S = 1;
        public static int STYLEABLE_T = 0;
        public static int STYLEABLE_U = 1;
        public static int STYLEABLE_V = 2;
        public static int STYLEABLE_W = 3;
        public static int STYLEABLE_X = 4;
        public static int STYLEABLE_Y = 5;
        public static int STYLEABLE_Z = 6;
        /**
         * Two entries, copied from ATTR_O and ATTR_P in that order, so valid indices are 0 and 1.
         */
        public static int[] STYLEABLE_A = new int[]{
                Attr.ATTR_O,
                Attr.ATTR_P
        };
        /**
         * Five entries: three literals followed by ATTR_A and ATTR_M. STYLEABLE_D and
         * STYLEABLE_D_ARRAY are separate arrays.
         */
        public static int[] STYLEABLE_D = new int[]{
                16843173,
                16843551,
                16844359,
                Attr.ATTR_A,
                Attr.ATTR_M
        };
        /**
         * Eight entries; the third is a literal placed between Attr references, so unlike its
         * neighbours it is not taken from Attr.
         */
        public static int[] STYLEABLE_J_ARRAY = new int[]{
                Attr.ATTR_C,
                Attr.ATTR_D,
                2130969128,
                Attr.ATTR_E,
                Attr.ATTR_F,
                Attr.ATTR_G,
                Attr.ATTR_H,
                Attr.ATTR_I
        };
        /**
         * Ten entries: five literals, then ATTR_B, ATTR_J, ATTR_K, ATTR_L and ATTR_Q; valid
         * indices are 0 to 9.
         */
        public static int[] STYLEABLE_S_ARRAY = new int[]{
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                Attr.ATTR_B,
                Attr.ATTR_J,
                Attr.ATTR_K,
                Attr.ATTR_L,
                Attr.ATTR_Q
        };
        /**
         * Twelve literal entries with no Attr references, so no other field in this file feeds it.
         */
        public static int[] STYLEABLE_D_ARRAY = new int[]{
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };
        /**
         * Two literal entries; the first equals the first entry of STYLEABLE_D.
         */
        public static int[] STYLEABLE_Q_ARRAY = new int[]{
                16843173,
                16844052
        };

        /**
         * This class cannot be instantiated.
         */
        private Styleable() {
        }
    }
}
