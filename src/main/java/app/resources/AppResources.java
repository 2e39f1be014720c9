/*
 * Maps short field names to fixed 32-bit numbers. The names are grouped into thirteen nested final
 * classes that cannot be instantiated, and the classes hold only static fields plus one int array.
 * No code here reads, computes or looks anything up: the whole behaviour is each field's
 * initializer, which runs once when its nested class is first touched. In every group except
 * StyleableIds, all values share one upper 16-bit half, and no two groups share the same half, so
 * a number from one group never equals a number from another. StyleableIds is the one link between
 * groups: its array repeats the nine ColorIds numbers, and its scalar fields are positions 0 to 8
 * in that array. None of the fields is final, so each can be reassigned at run time and none is a
 * compile-time constant.
 */
package app.resources;

/**
 * AppResources has no fields of its own; its only members are the private constructor and the
 * nested classes. Because a static nested class is initialized on its own, reading
 * StringIds.string_A runs only the StringIds initializers, in the order written, and leaves the
 * other twelve groups untouched until they are first used.
 */
public final class AppResources {
  /**
   * The private constructor stops code in other files from creating an AppResources object, and
   * each nested class repeats the same pattern. Java still lets code inside this top-level class
   * reach private constructors of its nested classes, so the restriction applies only to other
   * files.
   */
  private AppResources() {}

  /**
   * Every value here starts with 0x7f13, so only the low 16 bits tell the fields apart. string_a
   * at 0x7f13002d is the smallest and string_t8 at 0x7f13072f the largest. Because the fields are
   * static but not final, javac does not copy their values into the code that uses them. Each use
   * reads the field at run time, and none of them can be a switch case label or an annotation
   * value.
   */
  public static final class StringIds {
    private StringIds() {}

    /**
     * 0x7f130062 is 2131951714 in decimal, which is the form a log or debugger prints for a plain
     * int. string_z is exactly one lower, at 0x7f130061, so among the one-letter names the
     * lowercase run ends where the uppercase run begins.
     */
    public static int	string_A = 0x7f130062;

    /**
     * This is one above string_z0 (0x7f13015e), the same step as from string_z to string_A, yet
     * the source places it between string_A and string_A1. Text order in this class is by name,
     * not by value, so any sorting or bisecting has to work on the numbers themselves.
     */
    public static int	string_A0 = 0x7f13015f;

    /**
     * 0x272 minus string_z1's 0x265 is 13. Unlike the 0 series, the uppercase 1 series does not
     * start right after the lowercase one, so adding 1 to string_z1 gives a number that no name in
     * this series holds.
     */
    public static int	string_A1 = 0x7f130272;

    /**
     * This is one above string_z2 (0x7f13040c), and A3 and A4 show the same step from z3 (0x4c3)
     * and z4 (0x60f). The adjacency exists only in these literals: editing one value moves no
     * other, so any code relying on it would silently break after an edit.
     */
    public static int	string_A2 = 0x7f13040d;

    public static int	string_A3 = 0x7f1304c4;

    public static int	string_A4 = 0x7f130610;

    /**
     * string_z5 is 0x7f130675, four below this value, so the three numbers 0x676 to 0x678 separate
     * the lowercase 5 series from the uppercase one.
     */
    public static int	string_A5 = 0x7f130679;

    public static int	string_A6 = 0x7f1306cc;

    /**
     * string_A7 through string_Z7 run from 0x702 to 0x71b. 0x71b minus 0x702 is 25, which matches
     * 26 names with no skipped value, and string_a8 continues at 0x71c.
     */
    public static int	string_A7 = 0x7f130702;

    public static int	string_B = 0x7f130063;

    public static int	string_B0 = 0x7f130160;

    public static int	string_B1 = 0x7f130274;

    public static int	string_B2 = 0x7f13040f;

    public static int	string_B3 = 0x7f1304c5;

    public static int	string_B4 = 0x7f130611;

    public static int	string_B5 = 0x7f13067a;

    public static int	string_B6 = 0x7f1306cd;

    public static int	string_B7 = 0x7f130703;

    /**
     * string_B is 0x63 and string_C is 0x67, a step of 4. string_C0 is 0x161, only one above
     * string_B0 (0x160), so a gap in one suffix series says nothing about the next series.
     */
    public static int	string_C = 0x7f130067;

    public static int	string_C0 = 0x7f130161;

    public static int	string_C1 = 0x7f130277;

    public static int	string_C2 = 0x7f130410;

    public static int	string_C3 = 0x7f1304c6;

    public static int	string_C4 = 0x7f130612;

    public static int	string_C5 = 0x7f13067b;

    public static int	string_C6 = 0x7f1306ce;

    public static int	string_C7 = 0x7f130704;

    public static int	string_D = 0x7f13006a;

    public static int	string_D0 = 0x7f130162;

    /**
     * string_C1 is 0x277 and this field is 0x2c5, a jump of 78 (0x4e). Neighbouring names can be
     * far apart, so interpolating between two neighbours cannot predict a value.
     */
    public static int	string_D1 = 0x7f1302c5;

    public static int	string_D2 = 0x7f130412;

    public static int	string_D3 = 0x7f1304f7;

    public static int	string_D4 = 0x7f130613;

    public static int	string_D5 = 0x7f130684;

    public static int	string_D6 = 0x7f1306cf;

    public static int	string_D7 = 0x7f130705;

    public static int	string_E = 0x7f13006f;

    public static int	string_E0 = 0x7f130163;

    public static int	string_E1 = 0x7f1302c6;

    public static int	string_E2 = 0x7f130416;

    public static int	string_E3 = 0x7f1304f8;

    public static int	string_E4 = 0x7f130614;

    public static int	string_E5 = 0x7f130692;

    public static int	string_E6 = 0x7f1306d0;

    public static int	string_E7 = 0x7f130706;

    /**
     * For the letter F, the values across suffixes are 0x7b, 0x164, 0x2c9, 0x417, 0x501, 0x615,
     * 0x693, 0x6d1 and 0x707, each higher than the last. For a fixed letter, suffix order
     * therefore matches value order, while the steps between suffixes vary widely.
     */
    public static int	string_F = 0x7f13007b;

    public static int	string_F0 = 0x7f130164;

    public static int	string_F1 = 0x7f1302c9;

    public static int	string_F2 = 0x7f130417;

    public static int	string_F3 = 0x7f130501;

    public static int	string_F4 = 0x7f130615;

    public static int	string_F5 = 0x7f130693;

    public static int	string_F6 = 0x7f1306d1;

    public static int	string_F7 = 0x7f130707;

    public static int	string_G = 0x7f13007d;

    public static int	string_G0 = 0x7f130165;

    public static int	string_G1 = 0x7f1302d3;

    public static int	string_G2 = 0x7f130418;

    public static int	string_G3 = 0x7f130502;

    public static int	string_G4 = 0x7f130616;

    public static int	string_G5 = 0x7f130694;

    public static int	string_G6 = 0x7f1306d2;

    public static int	string_G7 = 0x7f130708;

    public static int	string_H = 0x7f13007f;

    public static int	string_H0 = 0x7f130166;

    public static int	string_H1 = 0x7f1302d7;

    public static int	string_H2 = 0x7f13041a;

    public static int	string_H3 = 0x7f130514;

    public static int	string_H4 = 0x7f130617;

    public static int	string_H5 = 0x7f130695;

    public static int	string_H6 = 0x7f1306d3;

    public static int	string_H7 = 0x7f130709;

    public static int	string_I = 0x7f13008a;

    public static int	string_I0 = 0x7f130167;

    public static int	string_I1 = 0x7f1302f4;

    /**
     * string_I2 (0x425) through string_Z2 (0x436), then string_a3 through string_f3 (0x437 to
     * 0x43c), step by one. That is 24 names with a difference of 23, after which string_g3 jumps 7
     * to 0x443.
     */
    public static int	string_I2 = 0x7f130425;

    /**
     * From string_H3 (0x514) to this field is 0x8a, or 138. Across the uppercase 3 series, values
     * climb from 0x4c4 at string_A3 to 0x5f5 at string_Z3, so the gaps are not evenly spread.
     */
    public static int	string_I3 = 0x7f13059e;

    public static int	string_I4 = 0x7f130618;

    public static int	string_I5 = 0x7f130696;

    public static int	string_I6 = 0x7f1306d4;

    public static int	string_I7 = 0x7f13070a;

    /**
     * string_I is 0x8a and string_J is 0xa4, a step of 26, while string_J and string_K (0xa5)
     * differ by only one. Spacing between one-letter names cannot be assumed.
     */
    public static int	string_J = 0x7f1300a4;

    public static int	string_J0 = 0x7f130168;

    public static int	string_J1 = 0x7f1302f6;

    public static int	string_J2 = 0x7f130426;

    public static int	string_J3 = 0x7f1305b6;

    public static int	string_J4 = 0x7f130619;

    public static int	string_J5 = 0x7f130697;

    public static int	string_J6 = 0x7f1306d5;

    public static int	string_J7 = 0x7f13070b;

    public static int	string_K = 0x7f1300a5;

    public static int	string_K0 = 0x7f13017b;

    public static int	string_K1 = 0x7f130306;

    public static int	string_K2 = 0x7f130427;

    public static int	string_K3 = 0x7f1305b8;

    public static int	string_K4 = 0x7f13061a;

    public static int	string_K5 = 0x7f130698;

    public static int	string_K6 = 0x7f1306d6;

    public static int	string_K7 = 0x7f13070c;

    public static int	string_L = 0x7f1300af;

    public static int	string_L0 = 0x7f130191;

    public static int	string_L1 = 0x7f130307;

    public static int	string_L2 = 0x7f130428;

    public static int	string_L3 = 0x7f1305e7;

    public static int	string_L4 = 0x7f13061b;

    public static int	string_L5 = 0x7f130699;

    public static int	string_L6 = 0x7f1306d7;

    public static int	string_L7 = 0x7f13070d;

    public static int	string_M = 0x7f1300ba;

    public static int	string_M0 = 0x7f1301be;

    public static int	string_M1 = 0x7f130308;

    public static int	string_M2 = 0x7f130429;

    public static int	string_M3 = 0x7f1305e8;

    public static int	string_M4 = 0x7f13061c;

    public static int	string_M5 = 0x7f13069a;

    /**
     * This starts a long unbroken stretch: M6 to Z6, a7 to z7, A7 to Z7 and a8 to t8 are 86 names
     * over 0x6da to 0x72f. 0x72f minus 0x6da is 85, so every step is one. string_L6 at 0x6d7 sits
     * three below, leaving 0x6d8 and 0x6d9 outside this stretch.
     */
    public static int	string_M6 = 0x7f1306da;

    public static int	string_M7 = 0x7f13070e;

    public static int	string_N = 0x7f1300bb;

    public static int	string_N0 = 0x7f1301bf;

    public static int	string_N1 = 0x7f130309;

    public static int	string_N2 = 0x7f13042a;

    public static int	string_N3 = 0x7f1305e9;

    public static int	string_N4 = 0x7f13061d;

    public static int	string_N5 = 0x7f13069b;

    public static int	string_N6 = 0x7f1306db;

    public static int	string_N7 = 0x7f13070f;

    public static int	string_O = 0x7f1300c5;

    public static int	string_O0 = 0x7f1301cc;

    public static int	string_O1 = 0x7f13030b;

    public static int	string_O2 = 0x7f13042b;

    public static int	string_O3 = 0x7f1305ea;

    public static int	string_O4 = 0x7f13061e;

    public static int	string_O5 = 0x7f13069c;

    public static int	string_O6 = 0x7f1306dc;

    public static int	string_O7 = 0x7f130710;

    public static int	string_P = 0x7f1300d9;

    public static int	string_P0 = 0x7f1301d0;

    public static int	string_P1 = 0x7f130316;

    public static int	string_P2 = 0x7f13042c;

    public static int	string_P3 = 0x7f1305eb;

    public static int	string_P4 = 0x7f13061f;

    public static int	string_P5 = 0x7f13069d;

    public static int	string_P6 = 0x7f1306dd;

    public static int	string_P7 = 0x7f130711;

    public static int	string_Q = 0x7f1300dd;

    public static int	string_Q0 = 0x7f1301d1;

    public static int	string_Q1 = 0x7f130317;

    public static int	string_Q2 = 0x7f13042d;

    public static int	string_Q3 = 0x7f1305ec;

    public static int	string_Q4 = 0x7f130620;

    public static int	string_Q5 = 0x7f13069e;

    public static int	string_Q6 = 0x7f1306de;

    public static int	string_Q7 = 0x7f130712;

    public static int	string_R = 0x7f1300de;

    public static int	string_R0 = 0x7f1301e9;

    public static int	string_R1 = 0x7f130318;

    public static int	string_R2 = 0x7f13042e;

    public static int	string_R3 = 0x7f1305ed;

    public static int	string_R4 = 0x7f130621;

    public static int	string_R5 = 0x7f13069f;

    public static int	string_R6 = 0x7f1306df;

    public static int	string_R7 = 0x7f130713;

    public static int	string_S = 0x7f1300e5;

    public static int	string_S0 = 0x7f1301ea;

    public static int	string_S1 = 0x7f130319;

    public static int	string_S2 = 0x7f13042f;

    public static int	string_S3 = 0x7f1305ee;

    /**
     * string_L3 (0x5e7) through string_Z3, string_a4 through string_z4, and string_A4 through
     * string_R4 (0x621) step by one. That is 59 names, since 0x621 minus 0x5e7 is 58. string_S4
     * then jumps 5 to 0x626.
     */
    public static int	string_S4 = 0x7f130626;

    public static int	string_S5 = 0x7f1306a0;

    public static int	string_S6 = 0x7f1306e0;

    public static int	string_S7 = 0x7f130714;

    public static int	string_T = 0x7f1300e9;

    public static int	string_T0 = 0x7f1301eb;

    public static int	string_T1 = 0x7f13031a;

    public static int	string_T2 = 0x7f130430;

    public static int	string_T3 = 0x7f1305ef;

    public static int	string_T4 = 0x7f130627;

    public static int	string_T5 = 0x7f1306a1;

    public static int	string_T6 = 0x7f1306e1;

    public static int	string_T7 = 0x7f130715;

    public static int	string_U = 0x7f1300ea;

    public static int	string_U0 = 0x7f1301ec;

    public static int	string_U1 = 0x7f13031b;

    public static int	string_U2 = 0x7f130431;

    public static int	string_U3 = 0x7f1305f0;

    public static int	string_U4 = 0x7f130628;

    public static int	string_U5 = 0x7f1306a2;

    public static int	string_U6 = 0x7f1306e2;

    public static int	string_U7 = 0x7f130716;

    public static int	string_V = 0x7f1300eb;

    public static int	string_V0 = 0x7f1301ed;

    public static int	string_V1 = 0x7f13031c;

    public static int	string_V2 = 0x7f130432;

    public static int	string_V3 = 0x7f1305f1;

    public static int	string_V4 = 0x7f130629;

    public static int	string_V5 = 0x7f1306a3;

    public static int	string_V6 = 0x7f1306e3;

    public static int	string_V7 = 0x7f130717;

    public static int	string_W = 0x7f1300ec;

    public static int	string_W0 = 0x7f1301f2;

    public static int	string_W1 = 0x7f13031e;

    public static int	string_W2 = 0x7f130433;

    public static int	string_W3 = 0x7f1305f2;

    public static int	string_W4 = 0x7f13062a;

    public static int	string_W5 = 0x7f1306a4;

    public static int	string_W6 = 0x7f1306e4;

    public static int	string_W7 = 0x7f130718;

    public static int	string_X = 0x7f1300ee;

    public static int	string_X0 = 0x7f1301f6;

    public static int	string_X1 = 0x7f13031f;

    public static int	string_X2 = 0x7f130434;

    public static int	string_X3 = 0x7f1305f3;

    public static int	string_X4 = 0x7f130632;

    public static int	string_X5 = 0x7f1306a5;

    public static int	string_X6 = 0x7f1306e5;

    public static int	string_X7 = 0x7f130719;

    public static int	string_Y = 0x7f1300ef;

    public static int	string_Y0 = 0x7f1301f7;

    public static int	string_Y1 = 0x7f130320;

    public static int	string_Y2 = 0x7f130435;

    public static int	string_Y3 = 0x7f1305f4;

    public static int	string_Y4 = 0x7f130633;

    public static int	string_Y5 = 0x7f1306a6;

    public static int	string_Y6 = 0x7f1306e6;

    public static int	string_Y7 = 0x7f13071a;

    /**
     * 0x7f1300f0 is followed by string_a0 at 0x7f1300f1. The plain one-letter names therefore fill
     * values from 0x2d up to here before any digit-suffixed name begins. The same hand-off happens
     * again from string_Z0 (0x1f8) to string_a1 (0x1f9).
     */
    public static int	string_Z = 0x7f1300f0;

    public static int	string_Z0 = 0x7f1301f8;

    public static int	string_Z1 = 0x7f130327;

    public static int	string_Z2 = 0x7f130436;

    public static int	string_Z3 = 0x7f1305f5;

    public static int	string_Z4 = 0x7f130634;

    public static int	string_Z5 = 0x7f1306a7;

    public static int	string_Z6 = 0x7f1306e7;

    /**
     * This is the largest value of the 7 series, 0x71b. Adding one gives 0x71c, the value of
     * string_a8, so the 7 and 8 series meet with no gap between them.
     */
    public static int	string_Z7 = 0x7f13071b;

    /**
     * This is the lowest value in StringIds, 0x7f13002d, or 2131951661 in decimal. Subtracting it
     * from any other field gives an offset, but the offsets have holes: string_c is 0x2f and
     * string_d is 0x32, so offsets 3 and 4 belong to no name at that point.
     */
    public static int	string_a = 0x7f13002d;

    public static int	string_a0 = 0x7f1300f1;

    public static int	string_a1 = 0x7f1301f9;

    public static int	string_a2 = 0x7f130335;

    public static int	string_a3 = 0x7f130437;

    public static int	string_a4 = 0x7f1305f6;

    public static int	string_a5 = 0x7f13063b;

    public static int	string_a6 = 0x7f1306a8;

    public static int	string_a7 = 0x7f1306e8;

    /**
     * This is the first field of the 8 series. Only lowercase names a8 to t8 exist in that series:
     * there is no uppercase 8 name and no string_u8. Any new name added to this class needs a
     * number that no other StringIds field already holds.
     */
    public static int	string_a8 = 0x7f13071c;

    public static int	string_b = 0x7f13002e;

    public static int	string_b0 = 0x7f1300f2;

    public static int	string_b1 = 0x7f1301fa;

    public static int	string_b2 = 0x7f13033b;

    public static int	string_b3 = 0x7f130438;

    public static int	string_b4 = 0x7f1305f7;

    public static int	string_b5 = 0x7f13063c;

    public static int	string_b6 = 0x7f1306a9;

    public static int	string_b7 = 0x7f1306e9;

    public static int	string_b8 = 0x7f13071d;

    public static int	string_c = 0x7f13002f;

    public static int	string_c0 = 0x7f1300f3;

    public static int	string_c1 = 0x7f1301fb;

    public static int	string_c2 = 0x7f130354;

    public static int	string_c3 = 0x7f130439;

    public static int	string_c4 = 0x7f1305f8;

    public static int	string_c5 = 0x7f13063d;

    public static int	string_c6 = 0x7f1306aa;

    public static int	string_c7 = 0x7f1306ea;

    public static int	string_c8 = 0x7f13071e;

    public static int	string_d = 0x7f130032;

    public static int	string_d0 = 0x7f1300f4;

    public static int	string_d1 = 0x7f1301fc;

    public static int	string_d2 = 0x7f1303b4;

    public static int	string_d3 = 0x7f13043a;

    public static int	string_d4 = 0x7f1305f9;

    public static int	string_d5 = 0x7f13063e;

    public static int	string_d6 = 0x7f1306ab;

    public static int	string_d7 = 0x7f1306eb;

    public static int	string_d8 = 0x7f13071f;

    public static int	string_e = 0x7f130033;

    public static int	string_e0 = 0x7f1300f8;

    public static int	string_e1 = 0x7f1301fd;

    public static int	string_e2 = 0x7f1303b5;

    public static int	string_e3 = 0x7f13043b;

    public static int	string_e4 = 0x7f1305fa;

    public static int	string_e5 = 0x7f13063f;

    public static int	string_e6 = 0x7f1306ac;

    public static int	string_e7 = 0x7f1306ec;

    public static int	string_e8 = 0x7f130720;

    public static int	string_f = 0x7f130034;

    public static int	string_f0 = 0x7f130107;

    public static int	string_f1 = 0x7f1301fe;

    public static int	string_f2 = 0x7f1303b6;

    public static int	string_f3 = 0x7f13043c;

    public static int	string_f4 = 0x7f1305fb;

    public static int	string_f5 = 0x7f130640;

    /**
     * string_e6 (0x6ac) to string_f6 (0x6b7) is a step of 11. From here, string_f6 through
     * string_z6, then string_A6 (0x6cc) through string_L6 (0x6d7), step by one, 33 names over a
     * difference of 32.
     */
    public static int	string_f6 = 0x7f1306b7;

    public static int	string_f7 = 0x7f1306ed;

    public static int	string_f8 = 0x7f130721;

    public static int	string_g = 0x7f13003f;

    public static int	string_g0 = 0x7f130108;

    public static int	string_g1 = 0x7f1301ff;

    public static int	string_g2 = 0x7f1303b7;

    /**
     * string_f3 is 0x43c and string_g3 is 0x443, a gap of 7. This is the first break in the
     * lowercase 3 series, which steps by one from string_a3 (0x437) up to string_f3.
     */
    public static int	string_g3 = 0x7f130443;

    public static int	string_g4 = 0x7f1305fc;

    public static int	string_g5 = 0x7f130641;

    public static int	string_g6 = 0x7f1306b8;

    public static int	string_g7 = 0x7f1306ee;

    public static int	string_g8 = 0x7f130722;

    public static int	string_h = 0x7f130043;

    public static int	string_h0 = 0x7f130117;

    public static int	string_h1 = 0x7f130200;

    public static int	string_h2 = 0x7f1303b8;

    public static int	string_h3 = 0x7f130444;

    public static int	string_h4 = 0x7f1305fd;

    public static int	string_h5 = 0x7f130642;

    public static int	string_h6 = 0x7f1306b9;

    public static int	string_h7 = 0x7f1306ef;

    public static int	string_h8 = 0x7f130723;

    public static int	string_i = 0x7f130044;

    public static int	string_i0 = 0x7f130133;

    public static int	string_i1 = 0x7f130201;

    public static int	string_i2 = 0x7f1303b9;

    public static int	string_i3 = 0x7f130462;

    public static int	string_i4 = 0x7f1305fe;

    public static int	string_i5 = 0x7f130643;

    public static int	string_i6 = 0x7f1306ba;

    public static int	string_i7 = 0x7f1306f0;

    public static int	string_i8 = 0x7f130724;

    public static int	string_j = 0x7f130045;

    public static int	string_j0 = 0x7f130134;

    public static int	string_j1 = 0x7f130202;

    public static int	string_j2 = 0x7f1303cc;

    public static int	string_j3 = 0x7f13046a;

    public static int	string_j4 = 0x7f1305ff;

    public static int	string_j5 = 0x7f130644;

    public static int	string_j6 = 0x7f1306bb;

    public static int	string_j7 = 0x7f1306f1;

    public static int	string_j8 = 0x7f130725;

    public static int	string_k = 0x7f130048;

    public static int	string_k0 = 0x7f130135;

    public static int	string_k1 = 0x7f130203;

    public static int	string_k2 = 0x7f1303d0;

    public static int	string_k3 = 0x7f130477;

    public static int	string_k4 = 0x7f130600;

    public static int	string_k5 = 0x7f130645;

    public static int	string_k6 = 0x7f1306bc;

    public static int	string_k7 = 0x7f1306f2;

    public static int	string_k8 = 0x7f130726;

    public static int	string_l = 0x7f130049;

    public static int	string_l0 = 0x7f130145;

    public static int	string_l1 = 0x7f130204;

    public static int	string_l2 = 0x7f1303d2;

    public static int	string_l3 = 0x7f130478;

    public static int	string_l4 = 0x7f130601;

    public static int	string_l5 = 0x7f130649;

    public static int	string_l6 = 0x7f1306bd;

    public static int	string_l7 = 0x7f1306f3;

    public static int	string_l8 = 0x7f130727;

    public static int	string_m = 0x7f13004a;

    public static int	string_m0 = 0x7f130148;

    public static int	string_m1 = 0x7f130205;

    public static int	string_m2 = 0x7f1303d3;

    public static int	string_m3 = 0x7f130479;

    public static int	string_m4 = 0x7f130602;

    public static int	string_m5 = 0x7f130652;

    public static int	string_m6 = 0x7f1306be;

    public static int	string_m7 = 0x7f1306f4;

    public static int	string_m8 = 0x7f130728;

    public static int	string_n = 0x7f13004b;

    public static int	string_n0 = 0x7f130149;

    public static int	string_n1 = 0x7f130206;

    public static int	string_n2 = 0x7f1303d4;

    public static int	string_n3 = 0x7f13047a;

    public static int	string_n4 = 0x7f130603;

    /**
     * string_m5 (0x652) to string_n5 (0x669) is a step of 23. string_n5 through string_z5 then
     * step by one to 0x675, while string_a5 through string_k5 (0x63b to 0x645) form an earlier
     * run.
     */
    public static int	string_n5 = 0x7f130669;

    public static int	string_n6 = 0x7f1306bf;

    public static int	string_n7 = 0x7f1306f5;

    public static int	string_n8 = 0x7f130729;

    public static int	string_o = 0x7f13004c;

    public static int	string_o0 = 0x7f13014a;

    public static int	string_o1 = 0x7f130207;

    public static int	string_o2 = 0x7f1303d5;

    public static int	string_o3 = 0x7f13047b;

    public static int	string_o4 = 0x7f130604;

    public static int	string_o5 = 0x7f13066a;

    public static int	string_o6 = 0x7f1306c0;

    public static int	string_o7 = 0x7f1306f6;

    public static int	string_o8 = 0x7f13072a;

    public static int	string_p = 0x7f13004d;

    public static int	string_p0 = 0x7f130153;

    public static int	string_p1 = 0x7f130208;

    public static int	string_p2 = 0x7f1303d6;

    public static int	string_p3 = 0x7f13047c;

    public static int	string_p4 = 0x7f130605;

    public static int	string_p5 = 0x7f13066b;

    public static int	string_p6 = 0x7f1306c1;

    public static int	string_p7 = 0x7f1306f7;

    public static int	string_p8 = 0x7f13072b;

    public static int	string_q = 0x7f13004e;

    public static int	string_q0 = 0x7f130154;

    public static int	string_q1 = 0x7f130209;

    public static int	string_q2 = 0x7f1303de;

    public static int	string_q3 = 0x7f1304a0;

    public static int	string_q4 = 0x7f130606;

    public static int	string_q5 = 0x7f13066c;

    public static int	string_q6 = 0x7f1306c2;

    public static int	string_q7 = 0x7f1306f8;

    public static int	string_q8 = 0x7f13072c;

    public static int	string_r = 0x7f130058;

    public static int	string_r0 = 0x7f130155;

    /**
     * string_q1 is 0x209 and this field is 0x226, a step of 29. string_a1 through string_q1 are an
     * unbroken run from 0x1f9 to 0x209, since 0x209 minus 0x1f9 is 16 for 17 names.
     */
    public static int	string_r1 = 0x7f130226;

    public static int	string_r2 = 0x7f1303df;

    public static int	string_r3 = 0x7f1304a3;

    public static int	string_r4 = 0x7f130607;

    public static int	string_r5 = 0x7f13066d;

    public static int	string_r6 = 0x7f1306c3;

    public static int	string_r7 = 0x7f1306f9;

    public static int	string_r8 = 0x7f13072d;

    public static int	string_s = 0x7f130059;

    public static int	string_s0 = 0x7f130157;

    public static int	string_s1 = 0x7f13022a;

    public static int	string_s2 = 0x7f1303e0;

    public static int	string_s3 = 0x7f1304a4;

    public static int	string_s4 = 0x7f130608;

    public static int	string_s5 = 0x7f13066e;

    public static int	string_s6 = 0x7f1306c4;

    public static int	string_s7 = 0x7f1306fa;

    public static int	string_s8 = 0x7f13072e;

    public static int	string_t = 0x7f13005b;

    public static int	string_t0 = 0x7f130158;

    public static int	string_t1 = 0x7f13022b;

    public static int	string_t2 = 0x7f1303f7;

    public static int	string_t3 = 0x7f1304a5;

    public static int	string_t4 = 0x7f130609;

    public static int	string_t5 = 0x7f13066f;

    public static int	string_t6 = 0x7f1306c5;

    public static int	string_t7 = 0x7f1306fb;

    /**
     * This is the highest StringIds value, 0x7f13072f. string_t8 minus string_a (0x72f minus 0x2d)
     * is 0x702, or 1794, so a table indexed by the low bits from string_a upward would need 1795
     * slots, most of which no name uses.
     */
    public static int	string_t8 = 0x7f13072f;

    public static int	string_u = 0x7f13005c;

    public static int	string_u0 = 0x7f130159;

    public static int	string_u1 = 0x7f13022c;

    public static int	string_u2 = 0x7f130402;

    public static int	string_u3 = 0x7f1304b3;

    public static int	string_u4 = 0x7f13060a;

    public static int	string_u5 = 0x7f130670;

    public static int	string_u6 = 0x7f1306c6;

    /**
     * From u onward the lowercase names stop at the 7 suffix, so string_u7 is the last u-name. Its
     * value, 0x6fc, lies inside the unbroken a7..z7 run rather than at any boundary.
     */
    public static int	string_u7 = 0x7f1306fc;

    public static int	string_v = 0x7f13005d;

    public static int	string_v0 = 0x7f13015a;

    public static int	string_v1 = 0x7f130231;

    public static int	string_v2 = 0x7f130405;

    public static int	string_v3 = 0x7f1304b4;

    public static int	string_v4 = 0x7f13060b;

    public static int	string_v5 = 0x7f130671;

    public static int	string_v6 = 0x7f1306c7;

    public static int	string_v7 = 0x7f1306fd;

    public static int	string_w = 0x7f13005e;

    public static int	string_w0 = 0x7f13015b;

    public static int	string_w1 = 0x7f130232;

    public static int	string_w2 = 0x7f130409;

    public static int	string_w3 = 0x7f1304b5;

    public static int	string_w4 = 0x7f13060c;

    public static int	string_w5 = 0x7f130672;

    public static int	string_w6 = 0x7f1306c8;

    public static int	string_w7 = 0x7f1306fe;

    public static int	string_x = 0x7f13005f;

    public static int	string_x0 = 0x7f13015c;

    public static int	string_x1 = 0x7f130238;

    public static int	string_x2 = 0x7f13040a;

    public static int	string_x3 = 0x7f1304b6;

    public static int	string_x4 = 0x7f13060d;

    public static int	string_x5 = 0x7f130673;

    public static int	string_x6 = 0x7f1306c9;

    public static int	string_x7 = 0x7f1306ff;

    public static int	string_y = 0x7f130060;

    public static int	string_y0 = 0x7f13015d;

    public static int	string_y1 = 0x7f13024b;

    public static int	string_y2 = 0x7f13040b;

    public static int	string_y3 = 0x7f1304c2;

    public static int	string_y4 = 0x7f13060e;

    public static int	string_y5 = 0x7f130674;

    public static int	string_y6 = 0x7f1306ca;

    public static int	string_y7 = 0x7f130700;

    public static int	string_z = 0x7f130061;

    public static int	string_z0 = 0x7f13015e;

    public static int	string_z1 = 0x7f130265;

    public static int	string_z2 = 0x7f13040c;

    public static int	string_z3 = 0x7f1304c3;

    public static int	string_z4 = 0x7f13060f;

    public static int	string_z5 = 0x7f130675;

    public static int	string_z6 = 0x7f1306cb;

    /**
     * This is the last field in the text but not the largest value: 0x701 is below string_A7
     * (0x702) and string_t8 (0x72f). The minimum and maximum of the class must be taken from the
     * numbers, not from the position of a declaration.
     */
    public static int	string_z7 = 0x7f130701;
  }

  /**
   * Every value here begins with 0x7f0c. layout_a (0x7f0c0032) is the smallest and layout_O1
   * (0x7f0c01d1) is the largest. Names come with no suffix, with a 0 suffix for every letter, or
   * with a 1 suffix for a to z and A to O only.
   */
  public static final class LayoutIds {
    private LayoutIds() {}

    /**
     * 0x12d is 6 above layout_z (0x127). In the 0 series, by contrast, layout_z0 (0x18e) and
     * layout_A0 (0x18f) are adjacent.
     */
    public static int	layout_A = 0x7f0c012d;

    /**
     * This begins a run that steps by one all the way to layout_O1. A0 to Z0 cover 0x18f to 0x1a8,
     * a1 to z1 continue at 0x1a9 to 0x1c2, and A1 to O1 finish at 0x1c3 to 0x1d1: 67 names over 67
     * values, since 0x1d1 minus 0x18f is 66.
     */
    public static int	layout_A0 = 0x7f0c018f;

    public static int	layout_A1 = 0x7f0c01c3;

    public static int	layout_B = 0x7f0c0139;

    public static int	layout_B0 = 0x7f0c0190;

    public static int	layout_B1 = 0x7f0c01c4;

    public static int	layout_C = 0x7f0c013a;

    public static int	layout_C0 = 0x7f0c0191;

    public static int	layout_C1 = 0x7f0c01c5;

    public static int	layout_D = 0x7f0c013b;

    public static int	layout_D0 = 0x7f0c0192;

    public static int	layout_D1 = 0x7f0c01c6;

    public static int	layout_E = 0x7f0c013c;

    public static int	layout_E0 = 0x7f0c0193;

    public static int	layout_E1 = 0x7f0c01c7;

    public static int	layout_F = 0x7f0c013d;

    public static int	layout_F0 = 0x7f0c0194;

    public static int	layout_F1 = 0x7f0c01c8;

    public static int	layout_G = 0x7f0c013e;

    public static int	layout_G0 = 0x7f0c0195;

    public static int	layout_G1 = 0x7f0c01c9;

    public static int	layout_H = 0x7f0c0140;

    public static int	layout_H0 = 0x7f0c0196;

    public static int	layout_H1 = 0x7f0c01ca;

    public static int	layout_I = 0x7f0c0142;

    public static int	layout_I0 = 0x7f0c0197;

    public static int	layout_I1 = 0x7f0c01cb;

    /**
     * layout_J through layout_Z are 0x144 to 0x154, 17 names stepping by one. layout_a0 to
     * layout_g0 carry on at 0x155 to 0x15b, and then layout_h0 jumps to 0x15f. layout_I (0x142)
     * sits two below this field.
     */
    public static int	layout_J = 0x7f0c0144;

    public static int	layout_J0 = 0x7f0c0198;

    public static int	layout_J1 = 0x7f0c01cc;

    public static int	layout_K = 0x7f0c0145;

    public static int	layout_K0 = 0x7f0c0199;

    public static int	layout_K1 = 0x7f0c01cd;

    public static int	layout_L = 0x7f0c0146;

    public static int	layout_L0 = 0x7f0c019a;

    public static int	layout_L1 = 0x7f0c01ce;

    public static int	layout_M = 0x7f0c0147;

    public static int	layout_M0 = 0x7f0c019b;

    public static int	layout_M1 = 0x7f0c01cf;

    public static int	layout_N = 0x7f0c0148;

    public static int	layout_N0 = 0x7f0c019c;

    public static int	layout_N1 = 0x7f0c01d0;

    public static int	layout_O = 0x7f0c0149;

    public static int	layout_O0 = 0x7f0c019d;

    /**
     * This is the largest LayoutIds value and the last name of the 1 series. There is no
     * layout_P1, so any list of 1-suffixed names in this class ends at O.
     */
    public static int	layout_O1 = 0x7f0c01d1;

    public static int	layout_P = 0x7f0c014a;

    public static int	layout_P0 = 0x7f0c019e;

    public static int	layout_Q = 0x7f0c014b;

    public static int	layout_Q0 = 0x7f0c019f;

    public static int	layout_R = 0x7f0c014c;

    public static int	layout_R0 = 0x7f0c01a0;

    public static int	layout_S = 0x7f0c014d;

    public static int	layout_S0 = 0x7f0c01a1;

    public static int	layout_T = 0x7f0c014e;

    public static int	layout_T0 = 0x7f0c01a2;

    public static int	layout_U = 0x7f0c014f;

    public static int	layout_U0 = 0x7f0c01a3;

    public static int	layout_V = 0x7f0c0150;

    public static int	layout_V0 = 0x7f0c01a4;

    public static int	layout_W = 0x7f0c0151;

    public static int	layout_W0 = 0x7f0c01a5;

    public static int	layout_X = 0x7f0c0152;

    public static int	layout_X0 = 0x7f0c01a6;

    public static int	layout_Y = 0x7f0c0153;

    public static int	layout_Y0 = 0x7f0c01a7;

    public static int	layout_Z = 0x7f0c0154;

    public static int	layout_Z0 = 0x7f0c01a8;

    /**
     * This is the smallest LayoutIds value, with low half 0x32 (2131492914 in decimal). layout_b
     * sits at 0x33, but layout_c jumps to 0x38 and layout_d to 0x4d, so the plain lowercase names
     * are far from evenly spaced.
     */
    public static int	layout_a = 0x7f0c0032;

    public static int	layout_a0 = 0x7f0c0155;

    public static int	layout_a1 = 0x7f0c01a9;

    public static int	layout_b = 0x7f0c0033;

    public static int	layout_b0 = 0x7f0c0156;

    public static int	layout_b1 = 0x7f0c01aa;

    public static int	layout_c = 0x7f0c0038;

    public static int	layout_c0 = 0x7f0c0157;

    public static int	layout_c1 = 0x7f0c01ab;

    public static int	layout_d = 0x7f0c004d;

    public static int	layout_d0 = 0x7f0c0158;

    public static int	layout_d1 = 0x7f0c01ac;

    public static int	layout_e = 0x7f0c0056;

    public static int	layout_e0 = 0x7f0c0159;

    public static int	layout_e1 = 0x7f0c01ad;

    /**
     * The step from layout_e (0x56) to here (0x97) is 65. layout_f and layout_g are 0x97 and 0x98,
     * and layout_h to layout_m run 0x9a to 0x9f, so within f..m only 0x99 is skipped.
     */
    public static int	layout_f = 0x7f0c0097;

    public static int	layout_f0 = 0x7f0c015a;

    public static int	layout_f1 = 0x7f0c01ae;

    public static int	layout_g = 0x7f0c0098;

    public static int	layout_g0 = 0x7f0c015b;

    public static int	layout_g1 = 0x7f0c01af;

    public static int	layout_h = 0x7f0c009a;

    /**
     * layout_g0 is 0x15b and layout_h0 is 0x15f. After i0 (0x160) comes a jump to j0 at 0x164, and
     * the lowercase 0 series keeps such uneven steps, for example k0 at 0x165 then l0 at 0x16f.
     */
    public static int	layout_h0 = 0x7f0c015f;

    public static int	layout_h1 = 0x7f0c01b0;

    public static int	layout_i = 0x7f0c009b;

    public static int	layout_i0 = 0x7f0c0160;

    public static int	layout_i1 = 0x7f0c01b1;

    public static int	layout_j = 0x7f0c009c;

    public static int	layout_j0 = 0x7f0c0164;

    public static int	layout_j1 = 0x7f0c01b2;

    public static int	layout_k = 0x7f0c009d;

    public static int	layout_k0 = 0x7f0c0165;

    public static int	layout_k1 = 0x7f0c01b3;

    public static int	layout_l = 0x7f0c009e;

    public static int	layout_l0 = 0x7f0c016f;

    public static int	layout_l1 = 0x7f0c01b4;

    public static int	layout_m = 0x7f0c009f;

    public static int	layout_m0 = 0x7f0c0171;

    public static int	layout_m1 = 0x7f0c01b5;

    public static int	layout_n = 0x7f0c00a7;

    public static int	layout_n0 = 0x7f0c0177;

    public static int	layout_n1 = 0x7f0c01b6;

    public static int	layout_o = 0x7f0c00a9;

    public static int	layout_o0 = 0x7f0c0178;

    public static int	layout_o1 = 0x7f0c01b7;

    public static int	layout_p = 0x7f0c00aa;

    public static int	layout_p0 = 0x7f0c0179;

    public static int	layout_p1 = 0x7f0c01b8;

    public static int	layout_q = 0x7f0c00c5;

    public static int	layout_q0 = 0x7f0c017f;

    public static int	layout_q1 = 0x7f0c01b9;

    public static int	layout_r = 0x7f0c00d1;

    public static int	layout_r0 = 0x7f0c0180;

    public static int	layout_r1 = 0x7f0c01ba;

    public static int	layout_s = 0x7f0c00e0;

    public static int	layout_s0 = 0x7f0c0182;

    public static int	layout_s1 = 0x7f0c01bb;

    /**
     * layout_t through layout_y step by one from 0x113 to 0x118, and layout_z then jumps 15 to
     * 0x127.
     */
    public static int	layout_t = 0x7f0c0113;

    public static int	layout_t0 = 0x7f0c0183;

    public static int	layout_t1 = 0x7f0c01bc;

    public static int	layout_u = 0x7f0c0114;

    public static int	layout_u0 = 0x7f0c0184;

    public static int	layout_u1 = 0x7f0c01bd;

    public static int	layout_v = 0x7f0c0115;

    public static int	layout_v0 = 0x7f0c018a;

    public static int	layout_v1 = 0x7f0c01be;

    public static int	layout_w = 0x7f0c0116;

    public static int	layout_w0 = 0x7f0c018b;

    public static int	layout_w1 = 0x7f0c01bf;

    public static int	layout_x = 0x7f0c0117;

    public static int	layout_x0 = 0x7f0c018c;

    public static int	layout_x1 = 0x7f0c01c0;

    public static int	layout_y = 0x7f0c0118;

    public static int	layout_y0 = 0x7f0c018d;

    public static int	layout_y1 = 0x7f0c01c1;

    public static int	layout_z = 0x7f0c0127;

    /**
     * 0x18e sits directly below layout_A0, and layout_v0 through layout_z0 (0x18a to 0x18e) also
     * step by one. The unbroken stretch that ends at layout_O1 therefore begins at v0, with
     * layout_u0 at 0x184 six lower.
     */
    public static int	layout_z0 = 0x7f0c018e;

    /**
     * 0x1c2 is one below layout_A1 (0x1c3), so the lowercase and uppercase 1 series join without a
     * gap.
     */
    public static int	layout_z1 = 0x7f0c01c2;
  }

  /**
   * All values here start with 0x7f09. Lowercase letters take suffixes 0 to 9, uppercase A to E do
   * too, and uppercase F to Z stop at 8. integer_a (0x7f09000e) is the smallest and integer_E9
   * (0x7f09077b) the largest. A reassignment made after initialization is not guaranteed to be
   * seen by other threads without synchronization, because these fields are neither final nor
   * volatile.
   */
  public static final class IntegerIds {
    private IntegerIds() {}

    /**
     * This is two above integer_z (0xf6). integer_A through integer_Z cover 0xf8 to 0x117 with
     * breaks after A (next is 0xfd at B), from S (0x10e) to T (0x110), and from T to U (0x112).
     */
    public static int	integer_A = 0x7f0900f8;

    public static int	integer_A0 = 0x7f0901ab;

    public static int	integer_A1 = 0x7f09029c;

    public static int	integer_A2 = 0x7f090339;

    public static int	integer_A3 = 0x7f09045b;

    public static int	integer_A4 = 0x7f090565;

    public static int	integer_A5 = 0x7f090601;

    public static int	integer_A6 = 0x7f0906b0;

    public static int	integer_A7 = 0x7f090700;

    /**
     * This ends the run that began at integer_a7. integer_B8 is 0x739, five higher, so 0x735 to
     * 0x738 fall between the two and belong to no 8-suffixed name.
     */
    public static int	integer_A8 = 0x7f090734;

    /**
     * 0x777 is one above integer_z9 (0x776). The 9 series therefore runs a9 to z9 and then A9 to
     * E9 with no break: 31 names over 0x75d to 0x77b, since the difference is 30.
     */
    public static int	integer_A9 = 0x7f090777;

    public static int	integer_B = 0x7f0900fd;

    public static int	integer_B0 = 0x7f0901ac;

    public static int	integer_B1 = 0x7f09029d;

    public static int	integer_B2 = 0x7f09033a;

    public static int	integer_B3 = 0x7f09045c;

    public static int	integer_B4 = 0x7f09058a;

    public static int	integer_B5 = 0x7f090602;

    public static int	integer_B6 = 0x7f0906b5;

    public static int	integer_B7 = 0x7f090701;

    public static int	integer_B8 = 0x7f090739;

    public static int	integer_B9 = 0x7f090778;

    public static int	integer_C = 0x7f0900fe;

    public static int	integer_C0 = 0x7f0901ad;

    public static int	integer_C1 = 0x7f09029e;

    public static int	integer_C2 = 0x7f09033b;

    public static int	integer_C3 = 0x7f09045d;

    public static int	integer_C4 = 0x7f0905a9;

    public static int	integer_C5 = 0x7f090603;

    public static int	integer_C6 = 0x7f0906b6;

    public static int	integer_C7 = 0x7f090702;

    public static int	integer_C8 = 0x7f09073b;

    public static int	integer_C9 = 0x7f090779;

    public static int	integer_D = 0x7f0900ff;

    public static int	integer_D0 = 0x7f0901ae;

    public static int	integer_D1 = 0x7f09029f;

    public static int	integer_D2 = 0x7f09033f;

    public static int	integer_D3 = 0x7f090469;

    public static int	integer_D4 = 0x7f0905b0;

    public static int	integer_D5 = 0x7f090604;

    public static int	integer_D6 = 0x7f0906b7;

    public static int	integer_D7 = 0x7f090703;

    public static int	integer_D8 = 0x7f09073c;

    public static int	integer_D9 = 0x7f09077a;

    public static int	integer_E = 0x7f090100;

    public static int	integer_E0 = 0x7f0901af;

    public static int	integer_E1 = 0x7f0902a0;

    public static int	integer_E2 = 0x7f090342;

    public static int	integer_E3 = 0x7f09046a;

    public static int	integer_E4 = 0x7f0905c1;

    public static int	integer_E5 = 0x7f090605;

    public static int	integer_E6 = 0x7f0906be;

    public static int	integer_E7 = 0x7f090704;

    public static int	integer_E8 = 0x7f090741;

    /**
     * This is the largest IntegerIds value, 0x7f09077b, and there is no F9 or later uppercase 9
     * name. integer_Z8 (0x75c) is one below integer_a9, so F8 through E9 form one unbroken stretch
     * from 0x748 to 0x77b, 52 names over a difference of 51.
     */
    public static int	integer_E9 = 0x7f09077b;

    public static int	integer_F = 0x7f090101;

    /**
     * integer_z0 (0x1aa) and A0 to E0 (0x1ab to 0x1af) step by one, and then integer_F0 jumps 27
     * to 0x1ca. integer_y0 (0x1a8) is two below z0.
     */
    public static int	integer_F0 = 0x7f0901ca;

    public static int	integer_F1 = 0x7f0902a1;

    public static int	integer_F2 = 0x7f09034a;

    public static int	integer_F3 = 0x7f09046f;

    public static int	integer_F4 = 0x7f0905d2;

    public static int	integer_F5 = 0x7f090606;

    public static int	integer_F6 = 0x7f0906c5;

    public static int	integer_F7 = 0x7f090705;

    /**
     * integer_E8 is 0x741 and this field is 0x748, seven higher. From here, each name up to
     * integer_E9 adds exactly one.
     */
    public static int	integer_F8 = 0x7f090748;

    public static int	integer_G = 0x7f090102;

    public static int	integer_G0 = 0x7f0901cb;

    /**
     * integer_A1 to integer_F1 run 0x29c to 0x2a1, straight on from integer_z1 at 0x29b.
     * integer_G1 then jumps 49 (0x31) to 0x2d2.
     */
    public static int	integer_G1 = 0x7f0902d2;

    public static int	integer_G2 = 0x7f090368;

    public static int	integer_G3 = 0x7f090472;

    public static int	integer_G4 = 0x7f0905d3;

    public static int	integer_G5 = 0x7f090607;

    public static int	integer_G6 = 0x7f0906d2;

    public static int	integer_G7 = 0x7f090706;

    public static int	integer_G8 = 0x7f090749;

    public static int	integer_H = 0x7f090103;

    public static int	integer_H0 = 0x7f0901cc;

    public static int	integer_H1 = 0x7f0902d4;

    public static int	integer_H2 = 0x7f09038a;

    public static int	integer_H3 = 0x7f090473;

    public static int	integer_H4 = 0x7f0905d4;

    public static int	integer_H5 = 0x7f090608;

    public static int	integer_H6 = 0x7f0906d3;

    public static int	integer_H7 = 0x7f090707;

    public static int	integer_H8 = 0x7f09074a;

    public static int	integer_I = 0x7f090104;

    public static int	integer_I0 = 0x7f0901cd;

    public static int	integer_I1 = 0x7f0902d7;

    public static int	integer_I2 = 0x7f09038e;

    public static int	integer_I3 = 0x7f09047b;

    public static int	integer_I4 = 0x7f0905d5;

    public static int	integer_I5 = 0x7f090609;

    public static int	integer_I6 = 0x7f0906d4;

    public static int	integer_I7 = 0x7f090708;

    public static int	integer_I8 = 0x7f09074b;

    public static int	integer_J = 0x7f090105;

    public static int	integer_J0 = 0x7f0901ce;

    public static int	integer_J1 = 0x7f0902d8;

    public static int	integer_J2 = 0x7f09038f;

    public static int	integer_J3 = 0x7f09047c;

    public static int	integer_J4 = 0x7f0905d6;

    public static int	integer_J5 = 0x7f09060a;

    public static int	integer_J6 = 0x7f0906d5;

    public static int	integer_J7 = 0x7f090709;

    public static int	integer_J8 = 0x7f09074c;

    public static int	integer_K = 0x7f090106;

    public static int	integer_K0 = 0x7f0901cf;

    public static int	integer_K1 = 0x7f0902d9;

    public static int	integer_K2 = 0x7f090390;

    public static int	integer_K3 = 0x7f09047d;

    public static int	integer_K4 = 0x7f0905d7;

    public static int	integer_K5 = 0x7f09060b;

    public static int	integer_K6 = 0x7f0906d6;

    public static int	integer_K7 = 0x7f09070a;

    public static int	integer_K8 = 0x7f09074d;

    public static int	integer_L = 0x7f090107;

    public static int	integer_L0 = 0x7f0901d0;

    public static int	integer_L1 = 0x7f0902da;

    public static int	integer_L2 = 0x7f090392;

    public static int	integer_L3 = 0x7f09047e;

    public static int	integer_L4 = 0x7f0905d8;

    /**
     * integer_L5 is 0x60c but integer_M5 is 0x60e, the one break in A5..Z5 (0x601 to 0x61b). 0x61b
     * minus 0x601 is 26 rather than 25 because of that single skipped value, 0x60d.
     */
    public static int	integer_L5 = 0x7f09060c;

    public static int	integer_L6 = 0x7f0906d7;

    public static int	integer_L7 = 0x7f09070b;

    public static int	integer_L8 = 0x7f09074e;

    public static int	integer_M = 0x7f090108;

    public static int	integer_M0 = 0x7f0901d1;

    public static int	integer_M1 = 0x7f0902dd;

    public static int	integer_M2 = 0x7f090393;

    public static int	integer_M3 = 0x7f09047f;

    public static int	integer_M4 = 0x7f0905d9;

    public static int	integer_M5 = 0x7f09060e;

    public static int	integer_M6 = 0x7f0906d8;

    public static int	integer_M7 = 0x7f09070c;

    public static int	integer_M8 = 0x7f09074f;

    public static int	integer_N = 0x7f090109;

    public static int	integer_N0 = 0x7f0901d2;

    public static int	integer_N1 = 0x7f0902de;

    public static int	integer_N2 = 0x7f090394;

    public static int	integer_N3 = 0x7f090480;

    public static int	integer_N4 = 0x7f0905da;

    public static int	integer_N5 = 0x7f09060f;

    public static int	integer_N6 = 0x7f0906d9;

    public static int	integer_N7 = 0x7f09070d;

    public static int	integer_N8 = 0x7f090750;

    public static int	integer_O = 0x7f09010a;

    public static int	integer_O0 = 0x7f0901d3;

    public static int	integer_O1 = 0x7f0902e0;

    public static int	integer_O2 = 0x7f090395;

    public static int	integer_O3 = 0x7f090481;

    public static int	integer_O4 = 0x7f0905db;

    public static int	integer_O5 = 0x7f090610;

    public static int	integer_O6 = 0x7f0906da;

    public static int	integer_O7 = 0x7f09070e;

    public static int	integer_O8 = 0x7f090751;

    public static int	integer_P = 0x7f09010b;

    public static int	integer_P0 = 0x7f0901d4;

    public static int	integer_P1 = 0x7f0902e6;

    public static int	integer_P2 = 0x7f09039c;

    public static int	integer_P3 = 0x7f090484;

    public static int	integer_P4 = 0x7f0905dc;

    public static int	integer_P5 = 0x7f090611;

    public static int	integer_P6 = 0x7f0906db;

    public static int	integer_P7 = 0x7f09070f;

    public static int	integer_P8 = 0x7f090752;

    public static int	integer_Q = 0x7f09010c;

    public static int	integer_Q0 = 0x7f0901d5;

    public static int	integer_Q1 = 0x7f0902ea;

    public static int	integer_Q2 = 0x7f0903a4;

    public static int	integer_Q3 = 0x7f090487;

    public static int	integer_Q4 = 0x7f0905dd;

    public static int	integer_Q5 = 0x7f090612;

    public static int	integer_Q6 = 0x7f0906dc;

    public static int	integer_Q7 = 0x7f090710;

    public static int	integer_Q8 = 0x7f090753;

    public static int	integer_R = 0x7f09010d;

    public static int	integer_R0 = 0x7f0901d6;

    public static int	integer_R1 = 0x7f0902eb;

    public static int	integer_R2 = 0x7f0903c6;

    public static int	integer_R3 = 0x7f090488;

    public static int	integer_R4 = 0x7f0905de;

    public static int	integer_R5 = 0x7f090613;

    public static int	integer_R6 = 0x7f0906dd;

    public static int	integer_R7 = 0x7f090711;

    public static int	integer_R8 = 0x7f090754;

    public static int	integer_S = 0x7f09010e;

    public static int	integer_S0 = 0x7f0901e2;

    public static int	integer_S1 = 0x7f0902ec;

    public static int	integer_S2 = 0x7f0903c7;

    public static int	integer_S3 = 0x7f090489;

    public static int	integer_S4 = 0x7f0905df;

    public static int	integer_S5 = 0x7f090614;

    public static int	integer_S6 = 0x7f0906de;

    public static int	integer_S7 = 0x7f090712;

    public static int	integer_S8 = 0x7f090755;

    public static int	integer_T = 0x7f090110;

    public static int	integer_T0 = 0x7f0901e3;

    public static int	integer_T1 = 0x7f0902ed;

    public static int	integer_T2 = 0x7f0903e0;

    public static int	integer_T3 = 0x7f09048a;

    public static int	integer_T4 = 0x7f0905e0;

    public static int	integer_T5 = 0x7f090615;

    public static int	integer_T6 = 0x7f0906df;

    public static int	integer_T7 = 0x7f090713;

    public static int	integer_T8 = 0x7f090756;

    public static int	integer_U = 0x7f090112;

    public static int	integer_U0 = 0x7f0901e9;

    public static int	integer_U1 = 0x7f0902ee;

    public static int	integer_U2 = 0x7f0903e4;

    public static int	integer_U3 = 0x7f090492;

    public static int	integer_U4 = 0x7f0905e1;

    public static int	integer_U5 = 0x7f090616;

    public static int	integer_U6 = 0x7f0906e0;

    public static int	integer_U7 = 0x7f090714;

    public static int	integer_U8 = 0x7f090757;

    public static int	integer_V = 0x7f090113;

    public static int	integer_V0 = 0x7f0901ea;

    public static int	integer_V1 = 0x7f0902ef;

    public static int	integer_V2 = 0x7f0903e7;

    public static int	integer_V3 = 0x7f090499;

    public static int	integer_V4 = 0x7f0905e2;

    public static int	integer_V5 = 0x7f090617;

    public static int	integer_V6 = 0x7f0906e1;

    public static int	integer_V7 = 0x7f090715;

    public static int	integer_V8 = 0x7f090758;

    public static int	integer_W = 0x7f090114;

    public static int	integer_W0 = 0x7f0901f3;

    public static int	integer_W1 = 0x7f0902f0;

    public static int	integer_W2 = 0x7f0903f5;

    public static int	integer_W3 = 0x7f09049d;

    public static int	integer_W4 = 0x7f0905e3;

    public static int	integer_W5 = 0x7f090618;

    public static int	integer_W6 = 0x7f0906e2;

    public static int	integer_W7 = 0x7f090716;

    public static int	integer_W8 = 0x7f090759;

    public static int	integer_X = 0x7f090115;

    public static int	integer_X0 = 0x7f090223;

    public static int	integer_X1 = 0x7f0902f1;

    public static int	integer_X2 = 0x7f0903f6;

    public static int	integer_X3 = 0x7f0904a0;

    public static int	integer_X4 = 0x7f0905e4;

    public static int	integer_X5 = 0x7f090619;

    public static int	integer_X6 = 0x7f0906e3;

    public static int	integer_X7 = 0x7f090717;

    public static int	integer_X8 = 0x7f09075a;

    public static int	integer_Y = 0x7f090116;

    public static int	integer_Y0 = 0x7f090224;

    public static int	integer_Y1 = 0x7f0902f2;

    public static int	integer_Y2 = 0x7f090412;

    public static int	integer_Y3 = 0x7f0904a6;

    public static int	integer_Y4 = 0x7f0905e5;

    public static int	integer_Y5 = 0x7f09061a;

    public static int	integer_Y6 = 0x7f0906e4;

    public static int	integer_Y7 = 0x7f090718;

    public static int	integer_Y8 = 0x7f09075b;

    public static int	integer_Z = 0x7f090117;

    public static int	integer_Z0 = 0x7f09023e;

    public static int	integer_Z1 = 0x7f0902f3;

    public static int	integer_Z2 = 0x7f090414;

    public static int	integer_Z3 = 0x7f0904ab;

    public static int	integer_Z4 = 0x7f0905e6;

    public static int	integer_Z5 = 0x7f09061b;

    public static int	integer_Z6 = 0x7f0906e5;

    public static int	integer_Z7 = 0x7f090719;

    public static int	integer_Z8 = 0x7f09075c;

    /**
     * This is the smallest IntegerIds value, with low half 0x0e. integer_b follows at 0x3e, 48
     * higher, so the plain lowercase names start out widely spaced.
     */
    public static int	integer_a = 0x7f09000e;

    public static int	integer_a0 = 0x7f090118;

    public static int	integer_a1 = 0x7f09023f;

    /**
     * integer_Q1 (0x2ea) through integer_Z1 (0x2f3), then integer_a2 through integer_n2 (0x2f4 to
     * 0x301), step by one: 24 names over a difference of 23. integer_o2 then jumps to 0x306, and
     * integer_P1 (0x2e6) sits four below Q1.
     */
    public static int	integer_a2 = 0x7f0902f4;

    public static int	integer_a3 = 0x7f090415;

    public static int	integer_a4 = 0x7f0904b5;

    /**
     * integer_a5 (0x5e7) is one above integer_Z4 (0x5e6), and integer_z5 (0x600) is one below
     * integer_A5. F4 through Z4 (0x5d2 to 0x5e6) and a5 through L5 (0x5e7 to 0x60c) therefore join
     * into one stretch that steps by one, until the skip before M5.
     */
    public static int	integer_a5 = 0x7f0905e7;

    public static int	integer_a6 = 0x7f09061c;

    /**
     * This starts a 79-value unbroken run: integer_a7 (0x6e6) through z7, A7 (0x700) through Z7,
     * a8 through z8, and finally integer_A8 (0x734). 0x734 minus 0x6e6 is 0x4e, or 78, so each
     * name is one above the previous. integer_z6 (0x693) is far below.
     */
    public static int	integer_a7 = 0x7f0906e6;

    public static int	integer_a8 = 0x7f09071a;

    public static int	integer_a9 = 0x7f09075d;

    public static int	integer_b = 0x7f09003e;

    public static int	integer_b0 = 0x7f090119;

    public static int	integer_b1 = 0x7f090240;

    public static int	integer_b2 = 0x7f0902f5;

    public static int	integer_b3 = 0x7f09041b;

    public static int	integer_b4 = 0x7f0904b6;

    public static int	integer_b5 = 0x7f0905e8;

    public static int	integer_b6 = 0x7f090620;

    public static int	integer_b7 = 0x7f0906e7;

    public static int	integer_b8 = 0x7f09071b;

    public static int	integer_b9 = 0x7f09075e;

    public static int	integer_c = 0x7f09004b;

    public static int	integer_c0 = 0x7f09011a;

    public static int	integer_c1 = 0x7f090241;

    public static int	integer_c2 = 0x7f0902f6;

    public static int	integer_c3 = 0x7f090425;

    public static int	integer_c4 = 0x7f0904b8;

    public static int	integer_c5 = 0x7f0905e9;

    public static int	integer_c6 = 0x7f090621;

    public static int	integer_c7 = 0x7f0906e8;

    public static int	integer_c8 = 0x7f09071c;

    public static int	integer_c9 = 0x7f09075f;

    public static int	integer_d = 0x7f09004e;

    public static int	integer_d0 = 0x7f09011b;

    public static int	integer_d1 = 0x7f090247;

    public static int	integer_d2 = 0x7f0902f7;

    public static int	integer_d3 = 0x7f090435;

    public static int	integer_d4 = 0x7f0904b9;

    public static int	integer_d5 = 0x7f0905ea;

    public static int	integer_d6 = 0x7f090625;

    public static int	integer_d7 = 0x7f0906e9;

    public static int	integer_d8 = 0x7f09071d;

    public static int	integer_d9 = 0x7f090760;

    public static int	integer_e = 0x7f090051;

    public static int	integer_e0 = 0x7f09011c;

    public static int	integer_e1 = 0x7f090248;

    public static int	integer_e2 = 0x7f0902f8;

    public static int	integer_e3 = 0x7f090436;

    public static int	integer_e4 = 0x7f0904ba;

    public static int	integer_e5 = 0x7f0905eb;

    public static int	integer_e6 = 0x7f090626;

    public static int	integer_e7 = 0x7f0906ea;

    public static int	integer_e8 = 0x7f09071e;

    public static int	integer_e9 = 0x7f090761;

    public static int	integer_f = 0x7f090071;

    public static int	integer_f0 = 0x7f09011d;

    public static int	integer_f1 = 0x7f090249;

    public static int	integer_f2 = 0x7f0902f9;

    public static int	integer_f3 = 0x7f090437;

    public static int	integer_f4 = 0x7f0904bb;

    public static int	integer_f5 = 0x7f0905ec;

    public static int	integer_f6 = 0x7f090627;

    public static int	integer_f7 = 0x7f0906eb;

    public static int	integer_f8 = 0x7f09071f;

    public static int	integer_f9 = 0x7f090762;

    public static int	integer_g = 0x7f090079;

    public static int	integer_g0 = 0x7f090120;

    public static int	integer_g1 = 0x7f09024a;

    public static int	integer_g2 = 0x7f0902fa;

    public static int	integer_g3 = 0x7f090438;

    public static int	integer_g4 = 0x7f0904bc;

    public static int	integer_g5 = 0x7f0905ed;

    public static int	integer_g6 = 0x7f090628;

    public static int	integer_g7 = 0x7f0906ec;

    public static int	integer_g8 = 0x7f090720;

    public static int	integer_g9 = 0x7f090763;

    public static int	integer_h = 0x7f09007a;

    public static int	integer_h0 = 0x7f09013a;

    public static int	integer_h1 = 0x7f09024b;

    public static int	integer_h2 = 0x7f0902fb;

    public static int	integer_h3 = 0x7f090439;

    public static int	integer_h4 = 0x7f0904cc;

    public static int	integer_h5 = 0x7f0905ee;

    public static int	integer_h6 = 0x7f090629;

    public static int	integer_h7 = 0x7f0906ed;

    public static int	integer_h8 = 0x7f090721;

    public static int	integer_h9 = 0x7f090764;

    public static int	integer_i = 0x7f090080;

    public static int	integer_i0 = 0x7f090145;

    public static int	integer_i1 = 0x7f09024c;

    public static int	integer_i2 = 0x7f0902fc;

    public static int	integer_i3 = 0x7f090441;

    public static int	integer_i4 = 0x7f0904e1;

    public static int	integer_i5 = 0x7f0905ef;

    public static int	integer_i6 = 0x7f09062a;

    public static int	integer_i7 = 0x7f0906ee;

    public static int	integer_i8 = 0x7f090722;

    public static int	integer_i9 = 0x7f090765;

    public static int	integer_j = 0x7f090081;

    public static int	integer_j0 = 0x7f09014a;

    public static int	integer_j1 = 0x7f090252;

    public static int	integer_j2 = 0x7f0902fd;

    public static int	integer_j3 = 0x7f090442;

    public static int	integer_j4 = 0x7f0904e2;

    public static int	integer_j5 = 0x7f0905f0;

    public static int	integer_j6 = 0x7f09063c;

    public static int	integer_j7 = 0x7f0906ef;

    public static int	integer_j8 = 0x7f090723;

    public static int	integer_j9 = 0x7f090766;

    public static int	integer_k = 0x7f09009e;

    public static int	integer_k0 = 0x7f09014f;

    public static int	integer_k1 = 0x7f09026a;

    public static int	integer_k2 = 0x7f0902fe;

    public static int	integer_k3 = 0x7f090443;

    public static int	integer_k4 = 0x7f0904e3;

    public static int	integer_k5 = 0x7f0905f1;

    public static int	integer_k6 = 0x7f09063e;

    public static int	integer_k7 = 0x7f0906f0;

    public static int	integer_k8 = 0x7f090724;

    public static int	integer_k9 = 0x7f090767;

    public static int	integer_l = 0x7f0900a1;

    public static int	integer_l0 = 0x7f090150;

    public static int	integer_l1 = 0x7f09026b;

    public static int	integer_l2 = 0x7f0902ff;

    public static int	integer_l3 = 0x7f090444;

    public static int	integer_l4 = 0x7f0904e9;

    public static int	integer_l5 = 0x7f0905f2;

    public static int	integer_l6 = 0x7f09063f;

    public static int	integer_l7 = 0x7f0906f1;

    public static int	integer_l8 = 0x7f090725;

    public static int	integer_l9 = 0x7f090768;

    public static int	integer_m = 0x7f0900a2;

    public static int	integer_m0 = 0x7f090151;

    public static int	integer_m1 = 0x7f090275;

    public static int	integer_m2 = 0x7f090300;

    public static int	integer_m3 = 0x7f090445;

    public static int	integer_m4 = 0x7f0904ea;

    public static int	integer_m5 = 0x7f0905f3;

    public static int	integer_m6 = 0x7f090643;

    public static int	integer_m7 = 0x7f0906f2;

    public static int	integer_m8 = 0x7f090726;

    public static int	integer_m9 = 0x7f090769;

    public static int	integer_n = 0x7f0900ab;

    public static int	integer_n0 = 0x7f090152;

    public static int	integer_n1 = 0x7f090276;

    public static int	integer_n2 = 0x7f090301;

    public static int	integer_n3 = 0x7f090446;

    public static int	integer_n4 = 0x7f0904eb;

    public static int	integer_n5 = 0x7f0905f4;

    public static int	integer_n6 = 0x7f09064a;

    public static int	integer_n7 = 0x7f0906f3;

    public static int	integer_n8 = 0x7f090727;

    public static int	integer_n9 = 0x7f09076a;

    public static int	integer_o = 0x7f0900b0;

    public static int	integer_o0 = 0x7f090153;

    public static int	integer_o1 = 0x7f090277;

    public static int	integer_o2 = 0x7f090306;

    public static int	integer_o3 = 0x7f090447;

    public static int	integer_o4 = 0x7f0904ed;

    public static int	integer_o5 = 0x7f0905f5;

    public static int	integer_o6 = 0x7f09064d;

    public static int	integer_o7 = 0x7f0906f4;

    public static int	integer_o8 = 0x7f090728;

    public static int	integer_o9 = 0x7f09076b;

    public static int	integer_p = 0x7f0900b1;

    public static int	integer_p0 = 0x7f090154;

    public static int	integer_p1 = 0x7f090278;

    public static int	integer_p2 = 0x7f090308;

    public static int	integer_p3 = 0x7f090448;

    public static int	integer_p4 = 0x7f0904ee;

    public static int	integer_p5 = 0x7f0905f6;

    public static int	integer_p6 = 0x7f090652;

    public static int	integer_p7 = 0x7f0906f5;

    public static int	integer_p8 = 0x7f090729;

    public static int	integer_p9 = 0x7f09076c;

    public static int	integer_q = 0x7f0900b2;

    public static int	integer_q0 = 0x7f090155;

    public static int	integer_q1 = 0x7f090279;

    public static int	integer_q2 = 0x7f09030c;

    public static int	integer_q3 = 0x7f090449;

    public static int	integer_q4 = 0x7f0904f2;

    public static int	integer_q5 = 0x7f0905f7;

    public static int	integer_q6 = 0x7f090654;

    public static int	integer_q7 = 0x7f0906f6;

    public static int	integer_q8 = 0x7f09072a;

    public static int	integer_q9 = 0x7f09076d;

    public static int	integer_r = 0x7f0900b3;

    public static int	integer_r0 = 0x7f09015e;

    public static int	integer_r1 = 0x7f09027a;

    public static int	integer_r2 = 0x7f090316;

    public static int	integer_r3 = 0x7f09044a;

    public static int	integer_r4 = 0x7f0904f4;

    public static int	integer_r5 = 0x7f0905f8;

    public static int	integer_r6 = 0x7f090656;

    public static int	integer_r7 = 0x7f0906f7;

    public static int	integer_r8 = 0x7f09072b;

    public static int	integer_r9 = 0x7f09076e;

    public static int	integer_s = 0x7f0900b6;

    public static int	integer_s0 = 0x7f09015f;

    public static int	integer_s1 = 0x7f09027b;

    public static int	integer_s2 = 0x7f090318;

    public static int	integer_s3 = 0x7f09044b;

    public static int	integer_s4 = 0x7f0904f5;

    public static int	integer_s5 = 0x7f0905f9;

    public static int	integer_s6 = 0x7f09066d;

    public static int	integer_s7 = 0x7f0906f8;

    public static int	integer_s8 = 0x7f09072c;

    public static int	integer_s9 = 0x7f09076f;

    public static int	integer_t = 0x7f0900c8;

    public static int	integer_t0 = 0x7f090160;

    public static int	integer_t1 = 0x7f09027c;

    public static int	integer_t2 = 0x7f09031d;

    public static int	integer_t3 = 0x7f09044c;

    public static int	integer_t4 = 0x7f0904f9;

    public static int	integer_t5 = 0x7f0905fa;

    public static int	integer_t6 = 0x7f09066e;

    public static int	integer_t7 = 0x7f0906f9;

    public static int	integer_t8 = 0x7f09072d;

    public static int	integer_t9 = 0x7f090770;

    public static int	integer_u = 0x7f0900e1;

    public static int	integer_u0 = 0x7f090162;

    public static int	integer_u1 = 0x7f09027e;

    public static int	integer_u2 = 0x7f090325;

    public static int	integer_u3 = 0x7f09044d;

    public static int	integer_u4 = 0x7f090500;

    public static int	integer_u5 = 0x7f0905fb;

    public static int	integer_u6 = 0x7f090670;

    public static int	integer_u7 = 0x7f0906fa;

    public static int	integer_u8 = 0x7f09072e;

    public static int	integer_u9 = 0x7f090771;

    public static int	integer_v = 0x7f0900ec;

    public static int	integer_v0 = 0x7f090176;

    public static int	integer_v1 = 0x7f090284;

    public static int	integer_v2 = 0x7f090327;

    public static int	integer_v3 = 0x7f09044e;

    public static int	integer_v4 = 0x7f090501;

    public static int	integer_v5 = 0x7f0905fc;

    public static int	integer_v6 = 0x7f090672;

    public static int	integer_v7 = 0x7f0906fb;

    public static int	integer_v8 = 0x7f09072f;

    public static int	integer_v9 = 0x7f090772;

    public static int	integer_w = 0x7f0900ed;

    public static int	integer_w0 = 0x7f090189;

    public static int	integer_w1 = 0x7f090287;

    public static int	integer_w2 = 0x7f090335;

    public static int	integer_w3 = 0x7f090456;

    public static int	integer_w4 = 0x7f090502;

    public static int	integer_w5 = 0x7f0905fd;

    public static int	integer_w6 = 0x7f090681;

    public static int	integer_w7 = 0x7f0906fc;

    public static int	integer_w8 = 0x7f090730;

    public static int	integer_w9 = 0x7f090773;

    public static int	integer_x = 0x7f0900ef;

    public static int	integer_x0 = 0x7f09019a;

    public static int	integer_x1 = 0x7f09028e;

    public static int	integer_x2 = 0x7f090336;

    public static int	integer_x3 = 0x7f090458;

    public static int	integer_x4 = 0x7f090503;

    public static int	integer_x5 = 0x7f0905fe;

    public static int	integer_x6 = 0x7f090690;

    public static int	integer_x7 = 0x7f0906fd;

    public static int	integer_x8 = 0x7f090731;

    public static int	integer_x9 = 0x7f090774;

    public static int	integer_y = 0x7f0900f5;

    public static int	integer_y0 = 0x7f0901a8;

    public static int	integer_y1 = 0x7f09029a;

    public static int	integer_y2 = 0x7f090337;

    public static int	integer_y3 = 0x7f090459;

    public static int	integer_y4 = 0x7f09053d;

    public static int	integer_y5 = 0x7f0905ff;

    public static int	integer_y6 = 0x7f090691;

    public static int	integer_y7 = 0x7f0906fe;

    public static int	integer_y8 = 0x7f090732;

    public static int	integer_y9 = 0x7f090775;

    /**
     * integer_x is 0xef, integer_y 0xf5 and integer_z 0xf6. The plain lowercase names climb to
     * here, the uppercase plain names begin at 0xf8, and 0xf7 is held by none of them.
     */
    public static int	integer_z = 0x7f0900f6;

    public static int	integer_z0 = 0x7f0901aa;

    public static int	integer_z1 = 0x7f09029b;

    public static int	integer_z2 = 0x7f090338;

    public static int	integer_z3 = 0x7f09045a;

    public static int	integer_z4 = 0x7f090564;

    public static int	integer_z5 = 0x7f090600;

    public static int	integer_z6 = 0x7f090693;

    public static int	integer_z7 = 0x7f0906ff;

    public static int	integer_z8 = 0x7f090733;

    /**
     * This is the last field of IntegerIds in the text, at 0x776, yet integer_A9 to integer_E9,
     * declared much earlier, hold the five values just above it. The numeric end of the class is
     * reached through names written near its top.
     */
    public static int	integer_z9 = 0x7f090776;
  }

  /**
   * Holds only lowercase names, bool_a to bool_q, with values from 0x7f03000d to 0x7f030024. The
   * 24 numbers in that span hold 17 fields, leaving 0x0f, 0x10, 0x13, 0x16 to 0x18 and 0x1c to
   * none of them.
   */
  public static final class BoolIds {
    private BoolIds() {}

    /**
     * 0x7f03000d is 2130903053 in decimal. bool_b follows at 0x0e, and bool_c then jumps 3 to
     * 0x11.
     */
    public static int	bool_a = 0x7f03000d;

    public static int	bool_b = 0x7f03000e;

    public static int	bool_c = 0x7f030011;

    public static int	bool_d = 0x7f030012;

    public static int	bool_e = 0x7f030014;

    public static int	bool_f = 0x7f030015;

    public static int	bool_g = 0x7f030019;

    public static int	bool_h = 0x7f03001a;

    public static int	bool_i = 0x7f03001b;

    public static int	bool_j = 0x7f03001d;

    public static int	bool_k = 0x7f03001e;

    public static int	bool_l = 0x7f03001f;

    /**
     * bool_l through bool_q step by one from 0x1f to 0x24. In this class the values only grow
     * along the alphabet, so bool_q, the last name, also holds the largest value.
     */
    public static int	bool_m = 0x7f030020;

    public static int	bool_n = 0x7f030021;

    public static int	bool_o = 0x7f030022;

    public static int	bool_p = 0x7f030023;

    public static int	bool_q = 0x7f030024;
  }

  /**
   * Values start with 0x7f07 and rise along the sequence a..z, then A..J. Lowercase names end at z
   * and uppercase names at J, and nothing in the class computes one value from another.
   */
  public static final class DrawableIds {
    private DrawableIds() {}

    /**
     * This is one above drawable_z (0x35c). drawable_w through drawable_J form an unbroken stretch
     * from 0x359 to 0x366: 14 names, since 0x366 minus 0x359 is 13.
     */
    public static int	drawable_A = 0x7f07035d;

    public static int	drawable_B = 0x7f07035e;

    public static int	drawable_C = 0x7f07035f;

    public static int	drawable_D = 0x7f070360;

    public static int	drawable_E = 0x7f070361;

    public static int	drawable_F = 0x7f070362;

    public static int	drawable_G = 0x7f070363;

    public static int	drawable_H = 0x7f070364;

    public static int	drawable_I = 0x7f070365;

    /**
     * This is the largest DrawableIds value, 0x7f070366, and the last uppercase name. No
     * drawable_K exists, so the uppercase range here is A to J only.
     */
    public static int	drawable_J = 0x7f070366;

    /**
     * This is the smallest value, 0x52, with drawable_b at 0x53. drawable_c then jumps 67 to 0x96,
     * and drawable_d (0x9e) and drawable_e (0xa9) keep the spacing uneven.
     */
    public static int	drawable_a = 0x7f070052;

    public static int	drawable_b = 0x7f070053;

    public static int	drawable_c = 0x7f070096;

    public static int	drawable_d = 0x7f07009e;

    public static int	drawable_e = 0x7f0700a9;

    public static int	drawable_f = 0x7f0700aa;

    /**
     * drawable_f is 0xaa and drawable_g is 0x255, a step of 427 (0x1ab), the widest between
     * neighbours in this class. drawable_h follows 214 later, at 0x32b.
     */
    public static int	drawable_g = 0x7f070255;

    public static int	drawable_h = 0x7f07032b;

    public static int	drawable_i = 0x7f07032c;

    public static int	drawable_j = 0x7f07033b;

    public static int	drawable_k = 0x7f07033c;

    /**
     * drawable_l through drawable_v run from 0x346 to 0x350, 11 names stepping by one. After
     * drawable_v, the next value is 0x359 at drawable_w, so 0x351 to 0x358 are absent.
     */
    public static int	drawable_l = 0x7f070346;

    public static int	drawable_m = 0x7f070347;

    public static int	drawable_n = 0x7f070348;

    public static int	drawable_o = 0x7f070349;

    public static int	drawable_p = 0x7f07034a;

    public static int	drawable_q = 0x7f07034b;

    public static int	drawable_r = 0x7f07034c;

    public static int	drawable_s = 0x7f07034d;

    public static int	drawable_t = 0x7f07034e;

    public static int	drawable_u = 0x7f07034f;

    public static int	drawable_v = 0x7f070350;

    public static int	drawable_w = 0x7f070359;

    public static int	drawable_x = 0x7f07035a;

    public static int	drawable_y = 0x7f07035b;

    public static int	drawable_z = 0x7f07035c;
  }

  /**
   * This is the largest group. Names have no suffix, a single digit 0 to 9, or a second letter:
   * second letters a to k for every first letter, plus l for a, b and c. Values start with 0x7f08,
   * from id_a at 0x7f080106 to id_cl at 0x7f080760.
   */
  public static final class IdIds {
    private IdIds() {}

    /**
     * id_A (0x153) is one above id_z (0x152). From id_x (0x150) to id_Q2 (0x1ff), every name in
     * the sequence x, y, z, A..Z, a0..Z0, a1..Z1, a2..z2, A2..Q2 adds exactly one: 176 names over
     * 176 values.
     */
    public static int	id_A = 0x7f080153;

    public static int	id_A0 = 0x7f080187;

    public static int	id_A1 = 0x7f0801bb;

    public static int	id_A2 = 0x7f0801ef;

    /**
     * id_z3 is 0x246 and id_A3 is 0x249, a step of 3. A3 through I3 then step by one to 0x251
     * before id_J3 jumps to 0x255.
     */
    public static int	id_A3 = 0x7f080249;

    /**
     * This is one above id_z4 (0x2ef). A4 to D4 run from 0x2f0 to 0x2f3, and id_E4 then jumps to
     * 0x2f7.
     */
    public static int	id_A4 = 0x7f0802f0;

    public static int	id_A5 = 0x7f080342;

    public static int	id_A6 = 0x7f08039f;

    public static int	id_A7 = 0x7f0803ee;

    public static int	id_A8 = 0x7f080438;

    public static int	id_A9 = 0x7f080475;

    /**
     * Two-letter names start here in the text. id_Aa (0x523) sits one above id_za (0x522), and for
     * each second letter the uppercase-first names follow the lowercase-first ones in value, as
     * id_Ab (0x56a) after id_zb (0x569) also shows.
     */
    public static int	id_Aa = 0x7f080523;

    public static int	id_Ab = 0x7f08056a;

    /**
     * id_Ac to id_Zc span 0x59e to 0x5bd, 31 apart for 26 names. Six values are skipped: after
     * id_Oc (0x5ac, then id_Pc at 0x5af), after id_Tc (0x5b3, then id_Uc at 0x5b7) and after id_Xc
     * (0x5ba, then id_Yc at 0x5bc).
     */
    public static int	id_Ac = 0x7f08059e;

    public static int	id_Ad = 0x7f0805d8;

    public static int	id_Ae = 0x7f08060c;

    public static int	id_Af = 0x7f080640;

    public static int	id_Ag = 0x7f080674;

    public static int	id_Ah = 0x7f0806a8;

    public static int	id_Ai = 0x7f0806dc;

    public static int	id_Aj = 0x7f080710;

    /**
     * id_Ak (0x744) sits one above id_zk (0x743) and one below id_Bk. The whole k and l column,
     * id_ak through id_Zk and then id_al, id_bl and id_cl, covers 0x72a to 0x760 without a gap: 55
     * names over a difference of 54.
     */
    public static int	id_Ak = 0x7f080744;

    public static int	id_B = 0x7f080154;

    public static int	id_B0 = 0x7f080188;

    public static int	id_B1 = 0x7f0801bc;

    public static int	id_B2 = 0x7f0801f0;

    public static int	id_B3 = 0x7f08024a;

    public static int	id_B4 = 0x7f0802f1;

    public static int	id_B5 = 0x7f080347;

    public static int	id_B6 = 0x7f0803a0;

    public static int	id_B7 = 0x7f0803ef;

    public static int	id_B8 = 0x7f080439;

    public static int	id_B9 = 0x7f080476;

    /**
     * id_Aa is 0x523, id_Ba is 0x527 and id_Ca is 0x531. From id_Ca through id_Ua (0x543), the
     * uppercase a-names step by one, 19 names over a difference of 18.
     */
    public static int	id_Ba = 0x7f080527;

    public static int	id_Bb = 0x7f08056b;

    public static int	id_Bc = 0x7f08059f;

    public static int	id_Bd = 0x7f0805d9;

    public static int	id_Be = 0x7f08060d;

    public static int	id_Bf = 0x7f080641;

    public static int	id_Bg = 0x7f080675;

    public static int	id_Bh = 0x7f0806a9;

    public static int	id_Bi = 0x7f0806dd;

    public static int	id_Bj = 0x7f080711;

    public static int	id_Bk = 0x7f080745;

    public static int	id_C = 0x7f080155;

    public static int	id_C0 = 0x7f080189;

    public static int	id_C1 = 0x7f0801bd;

    public static int	id_C2 = 0x7f0801f1;

    public static int	id_C3 = 0x7f08024b;

    public static int	id_C4 = 0x7f0802f2;

    public static int	id_C5 = 0x7f080348;

    public static int	id_C6 = 0x7f0803a1;

    public static int	id_C7 = 0x7f0803f0;

    public static int	id_C8 = 0x7f08043d;

    public static int	id_C9 = 0x7f080477;

    public static int	id_Ca = 0x7f080531;

    public static int	id_Cb = 0x7f08056c;

    public static int	id_Cc = 0x7f0805a0;

    public static int	id_Cd = 0x7f0805da;

    public static int	id_Ce = 0x7f08060e;

    public static int	id_Cf = 0x7f080642;

    public static int	id_Cg = 0x7f080676;

    public static int	id_Ch = 0x7f0806aa;

    public static int	id_Ci = 0x7f0806de;

    public static int	id_Cj = 0x7f080712;

    public static int	id_Ck = 0x7f080746;

    public static int	id_D = 0x7f080156;

    public static int	id_D0 = 0x7f08018a;

    public static int	id_D1 = 0x7f0801be;

    public static int	id_D2 = 0x7f0801f2;

    public static int	id_D3 = 0x7f08024c;

    public static int	id_D4 = 0x7f0802f3;

    public static int	id_D5 = 0x7f080349;

    public static int	id_D6 = 0x7f0803a2;

    public static int	id_D7 = 0x7f0803f1;

    public static int	id_D8 = 0x7f08043e;

    public static int	id_D9 = 0x7f080478;

    public static int	id_Da = 0x7f080532;

    public static int	id_Db = 0x7f08056d;

    public static int	id_Dc = 0x7f0805a1;

    public static int	id_Dd = 0x7f0805db;

    public static int	id_De = 0x7f08060f;

    public static int	id_Df = 0x7f080643;

    public static int	id_Dg = 0x7f080677;

    public static int	id_Dh = 0x7f0806ab;

    public static int	id_Di = 0x7f0806df;

    public static int	id_Dj = 0x7f080713;

    public static int	id_Dk = 0x7f080747;

    public static int	id_E = 0x7f080157;

    public static int	id_E0 = 0x7f08018b;

    public static int	id_E1 = 0x7f0801bf;

    public static int	id_E2 = 0x7f0801f3;

    public static int	id_E3 = 0x7f08024d;

    public static int	id_E4 = 0x7f0802f7;

    public static int	id_E5 = 0x7f080354;

    public static int	id_E6 = 0x7f0803a3;

    public static int	id_E7 = 0x7f0803f2;

    public static int	id_E8 = 0x7f08043f;

    public static int	id_E9 = 0x7f080479;

    public static int	id_Ea = 0x7f080533;

    public static int	id_Eb = 0x7f08056e;

    public static int	id_Ec = 0x7f0805a2;

    public static int	id_Ed = 0x7f0805dc;

    public static int	id_Ee = 0x7f080610;

    public static int	id_Ef = 0x7f080644;

    public static int	id_Eg = 0x7f080678;

    public static int	id_Eh = 0x7f0806ac;

    public static int	id_Ei = 0x7f0806e0;

    public static int	id_Ej = 0x7f080714;

    public static int	id_Ek = 0x7f080748;

    public static int	id_F = 0x7f080158;

    public static int	id_F0 = 0x7f08018c;

    public static int	id_F1 = 0x7f0801c0;

    public static int	id_F2 = 0x7f0801f4;

    public static int	id_F3 = 0x7f08024e;

    public static int	id_F4 = 0x7f0802f8;

    public static int	id_F5 = 0x7f08035d;

    public static int	id_F6 = 0x7f0803a4;

    public static int	id_F7 = 0x7f0803f3;

    public static int	id_F8 = 0x7f080441;

    public static int	id_F9 = 0x7f08047b;

    public static int	id_Fa = 0x7f080534;

    public static int	id_Fb = 0x7f08056f;

    public static int	id_Fc = 0x7f0805a3;

    public static int	id_Fd = 0x7f0805dd;

    public static int	id_Fe = 0x7f080611;

    public static int	id_Ff = 0x7f080645;

    public static int	id_Fg = 0x7f080679;

    public static int	id_Fh = 0x7f0806ad;

    public static int	id_Fi = 0x7f0806e1;

    public static int	id_Fj = 0x7f080715;

    public static int	id_Fk = 0x7f080749;

    public static int	id_G = 0x7f080159;

    public static int	id_G0 = 0x7f08018d;

    public static int	id_G1 = 0x7f0801c1;

    public static int	id_G2 = 0x7f0801f5;

    public static int	id_G3 = 0x7f08024f;

    public static int	id_G4 = 0x7f0802f9;

    public static int	id_G5 = 0x7f08035e;

    public static int	id_G6 = 0x7f0803a5;

    public static int	id_G7 = 0x7f0803f4;

    public static int	id_G8 = 0x7f080442;

    public static int	id_G9 = 0x7f08047c;

    public static int	id_Ga = 0x7f080535;

    public static int	id_Gb = 0x7f080570;

    public static int	id_Gc = 0x7f0805a4;

    public static int	id_Gd = 0x7f0805de;

    public static int	id_Ge = 0x7f080612;

    public static int	id_Gf = 0x7f080646;

    public static int	id_Gg = 0x7f08067a;

    public static int	id_Gh = 0x7f0806ae;

    public static int	id_Gi = 0x7f0806e2;

    public static int	id_Gj = 0x7f080716;

    public static int	id_Gk = 0x7f08074a;

    public static int	id_H = 0x7f08015a;

    public static int	id_H0 = 0x7f08018e;

    public static int	id_H1 = 0x7f0801c2;

    public static int	id_H2 = 0x7f0801f6;

    public static int	id_H3 = 0x7f080250;

    public static int	id_H4 = 0x7f0802fb;

    public static int	id_H5 = 0x7f08035f;

    public static int	id_H6 = 0x7f0803a6;

    public static int	id_H7 = 0x7f0803f5;

    public static int	id_H8 = 0x7f080443;

    public static int	id_H9 = 0x7f08047d;

    public static int	id_Ha = 0x7f080536;

    public static int	id_Hb = 0x7f080571;

    public static int	id_Hc = 0x7f0805a5;

    public static int	id_Hd = 0x7f0805df;

    public static int	id_He = 0x7f080613;

    public static int	id_Hf = 0x7f080647;

    public static int	id_Hg = 0x7f08067b;

    public static int	id_Hh = 0x7f0806af;

    public static int	id_Hi = 0x7f0806e3;

    public static int	id_Hj = 0x7f080717;

    public static int	id_Hk = 0x7f08074b;

    public static int	id_I = 0x7f08015b;

    public static int	id_I0 = 0x7f08018f;

    public static int	id_I1 = 0x7f0801c3;

    public static int	id_I2 = 0x7f0801f7;

    public static int	id_I3 = 0x7f080251;

    public static int	id_I4 = 0x7f0802fc;

    public static int	id_I5 = 0x7f080367;

    public static int	id_I6 = 0x7f0803b3;

    public static int	id_I7 = 0x7f0803f6;

    public static int	id_I8 = 0x7f080444;

    public static int	id_I9 = 0x7f08047e;

    public static int	id_Ia = 0x7f080537;

    public static int	id_Ib = 0x7f080572;

    public static int	id_Ic = 0x7f0805a6;

    public static int	id_Id = 0x7f0805e0;

    public static int	id_Ie = 0x7f080614;

    public static int	id_If = 0x7f080648;

    public static int	id_Ig = 0x7f08067c;

    public static int	id_Ih = 0x7f0806b0;

    public static int	id_Ii = 0x7f0806e4;

    public static int	id_Ij = 0x7f080718;

    public static int	id_Ik = 0x7f08074c;

    public static int	id_J = 0x7f08015c;

    public static int	id_J0 = 0x7f080190;

    public static int	id_J1 = 0x7f0801c4;

    public static int	id_J2 = 0x7f0801f8;

    public static int	id_J3 = 0x7f080255;

    public static int	id_J4 = 0x7f0802fd;

    public static int	id_J5 = 0x7f080368;

    public static int	id_J6 = 0x7f0803b5;

    public static int	id_J7 = 0x7f0803f7;

    public static int	id_J8 = 0x7f080445;

    public static int	id_J9 = 0x7f080480;

    public static int	id_Ja = 0x7f080538;

    public static int	id_Jb = 0x7f080573;

    public static int	id_Jc = 0x7f0805a7;

    public static int	id_Jd = 0x7f0805e1;

    public static int	id_Je = 0x7f080615;

    public static int	id_Jf = 0x7f080649;

    public static int	id_Jg = 0x7f08067d;

    public static int	id_Jh = 0x7f0806b1;

    public static int	id_Ji = 0x7f0806e5;

    public static int	id_Jj = 0x7f080719;

    public static int	id_Jk = 0x7f08074d;

    public static int	id_K = 0x7f08015d;

    public static int	id_K0 = 0x7f080191;

    public static int	id_K1 = 0x7f0801c5;

    public static int	id_K2 = 0x7f0801f9;

    public static int	id_K3 = 0x7f080256;

    public static int	id_K4 = 0x7f0802ff;

    public static int	id_K5 = 0x7f080369;

    public static int	id_K6 = 0x7f0803bf;

    public static int	id_K7 = 0x7f0803f8;

    public static int	id_K8 = 0x7f080446;

    public static int	id_K9 = 0x7f080481;

    public static int	id_Ka = 0x7f080539;

    public static int	id_Kb = 0x7f080574;

    public static int	id_Kc = 0x7f0805a8;

    public static int	id_Kd = 0x7f0805e2;

    public static int	id_Ke = 0x7f080616;

    public static int	id_Kf = 0x7f08064a;

    public static int	id_Kg = 0x7f08067e;

    public static int	id_Kh = 0x7f0806b2;

    public static int	id_Ki = 0x7f0806e6;

    public static int	id_Kj = 0x7f08071a;

    public static int	id_Kk = 0x7f08074e;

    public static int	id_L = 0x7f08015e;

    public static int	id_L0 = 0x7f080192;

    public static int	id_L1 = 0x7f0801c6;

    public static int	id_L2 = 0x7f0801fa;

    public static int	id_L3 = 0x7f080257;

    public static int	id_L4 = 0x7f080303;

    public static int	id_L5 = 0x7f08036a;

    public static int	id_L6 = 0x7f0803c0;

    public static int	id_L7 = 0x7f0803f9;

    public static int	id_L8 = 0x7f080447;

    public static int	id_L9 = 0x7f080482;

    public static int	id_La = 0x7f08053a;

    public static int	id_Lb = 0x7f080575;

    public static int	id_Lc = 0x7f0805a9;

    public static int	id_Ld = 0x7f0805e3;

    public static int	id_Le = 0x7f080617;

    public static int	id_Lf = 0x7f08064b;

    public static int	id_Lg = 0x7f08067f;

    public static int	id_Lh = 0x7f0806b3;

    public static int	id_Li = 0x7f0806e7;

    public static int	id_Lj = 0x7f08071b;

    public static int	id_Lk = 0x7f08074f;

    public static int	id_M = 0x7f08015f;

    public static int	id_M0 = 0x7f080193;

    public static int	id_M1 = 0x7f0801c7;

    public static int	id_M2 = 0x7f0801fb;

    public static int	id_M3 = 0x7f080258;

    public static int	id_M4 = 0x7f080304;

    public static int	id_M5 = 0x7f08036b;

    public static int	id_M6 = 0x7f0803c1;

    public static int	id_M7 = 0x7f0803fa;

    public static int	id_M8 = 0x7f080448;

    public static int	id_M9 = 0x7f080483;

    public static int	id_Ma = 0x7f08053b;

    public static int	id_Mb = 0x7f080576;

    public static int	id_Mc = 0x7f0805aa;

    public static int	id_Md = 0x7f0805e4;

    public static int	id_Me = 0x7f080618;

    public static int	id_Mf = 0x7f08064c;

    public static int	id_Mg = 0x7f080680;

    public static int	id_Mh = 0x7f0806b4;

    public static int	id_Mi = 0x7f0806e8;

    public static int	id_Mj = 0x7f08071c;

    public static int	id_Mk = 0x7f080750;

    public static int	id_N = 0x7f080160;

    public static int	id_N0 = 0x7f080194;

    public static int	id_N1 = 0x7f0801c8;

    public static int	id_N2 = 0x7f0801fc;

    public static int	id_N3 = 0x7f080259;

    public static int	id_N4 = 0x7f080306;

    public static int	id_N5 = 0x7f08036c;

    public static int	id_N6 = 0x7f0803c2;

    public static int	id_N7 = 0x7f0803fb;

    public static int	id_N8 = 0x7f080449;

    public static int	id_N9 = 0x7f080484;

    public static int	id_Na = 0x7f08053c;

    public static int	id_Nb = 0x7f080577;

    public static int	id_Nc = 0x7f0805ab;

    public static int	id_Nd = 0x7f0805e5;

    public static int	id_Ne = 0x7f080619;

    public static int	id_Nf = 0x7f08064d;

    public static int	id_Ng = 0x7f080681;

    public static int	id_Nh = 0x7f0806b5;

    public static int	id_Ni = 0x7f0806e9;

    public static int	id_Nj = 0x7f08071d;

    public static int	id_Nk = 0x7f080751;

    public static int	id_O = 0x7f080161;

    public static int	id_O0 = 0x7f080195;

    public static int	id_O1 = 0x7f0801c9;

    public static int	id_O2 = 0x7f0801fd;

    public static int	id_O3 = 0x7f08025a;

    public static int	id_O4 = 0x7f080307;

    public static int	id_O5 = 0x7f08036d;

    public static int	id_O6 = 0x7f0803c3;

    public static int	id_O7 = 0x7f0803fc;

    public static int	id_O8 = 0x7f08044a;

    public static int	id_O9 = 0x7f080485;

    public static int	id_Oa = 0x7f08053d;

    public static int	id_Ob = 0x7f080578;

    public static int	id_Oc = 0x7f0805ac;

    public static int	id_Od = 0x7f0805e6;

    public static int	id_Oe = 0x7f08061a;

    public static int	id_Of = 0x7f08064e;

    public static int	id_Og = 0x7f080682;

    public static int	id_Oh = 0x7f0806b6;

    public static int	id_Oi = 0x7f0806ea;

    public static int	id_Oj = 0x7f08071e;

    public static int	id_Ok = 0x7f080752;

    public static int	id_P = 0x7f080162;

    public static int	id_P0 = 0x7f080196;

    public static int	id_P1 = 0x7f0801ca;

    public static int	id_P2 = 0x7f0801fe;

    public static int	id_P3 = 0x7f08025b;

    public static int	id_P4 = 0x7f080308;

    public static int	id_P5 = 0x7f08036e;

    public static int	id_P6 = 0x7f0803c4;

    public static int	id_P7 = 0x7f0803fd;

    public static int	id_P8 = 0x7f08044b;

    public static int	id_P9 = 0x7f080486;

    public static int	id_Pa = 0x7f08053e;

    public static int	id_Pb = 0x7f080579;

    public static int	id_Pc = 0x7f0805af;

    public static int	id_Pd = 0x7f0805e7;

    public static int	id_Pe = 0x7f08061b;

    public static int	id_Pf = 0x7f08064f;

    public static int	id_Pg = 0x7f080683;

    public static int	id_Ph = 0x7f0806b7;

    public static int	id_Pi = 0x7f0806eb;

    public static int	id_Pj = 0x7f08071f;

    public static int	id_Pk = 0x7f080753;

    public static int	id_Q = 0x7f080163;

    public static int	id_Q0 = 0x7f080197;

    public static int	id_Q1 = 0x7f0801cb;

    /**
     * This is the last name of the long run that began at id_x. The next value in sequence, id_R2,
     * is 0x21b, so the 27 numbers 0x200 through 0x21a fall between them.
     */
    public static int	id_Q2 = 0x7f0801ff;

    public static int	id_Q3 = 0x7f08025c;

    public static int	id_Q4 = 0x7f080309;

    public static int	id_Q5 = 0x7f08036f;

    public static int	id_Q6 = 0x7f0803c5;

    public static int	id_Q7 = 0x7f0803fe;

    public static int	id_Q8 = 0x7f08044c;

    public static int	id_Q9 = 0x7f080487;

    public static int	id_Qa = 0x7f08053f;

    public static int	id_Qb = 0x7f08057a;

    public static int	id_Qc = 0x7f0805b0;

    public static int	id_Qd = 0x7f0805e8;

    public static int	id_Qe = 0x7f08061c;

    public static int	id_Qf = 0x7f080650;

    public static int	id_Qg = 0x7f080684;

    public static int	id_Qh = 0x7f0806b8;

    public static int	id_Qi = 0x7f0806ec;

    public static int	id_Qj = 0x7f080720;

    public static int	id_Qk = 0x7f080754;

    public static int	id_R = 0x7f080164;

    public static int	id_R0 = 0x7f080198;

    public static int	id_R1 = 0x7f0801cc;

    public static int	id_R2 = 0x7f08021b;

    public static int	id_R3 = 0x7f08025e;

    public static int	id_R4 = 0x7f08030a;

    public static int	id_R5 = 0x7f080370;

    public static int	id_R6 = 0x7f0803c6;

    public static int	id_R7 = 0x7f0803ff;

    public static int	id_R8 = 0x7f08044d;

    public static int	id_R9 = 0x7f080488;

    public static int	id_Ra = 0x7f080540;

    public static int	id_Rb = 0x7f08057b;

    public static int	id_Rc = 0x7f0805b1;

    public static int	id_Rd = 0x7f0805e9;

    public static int	id_Re = 0x7f08061d;

    public static int	id_Rf = 0x7f080651;

    public static int	id_Rg = 0x7f080685;

    public static int	id_Rh = 0x7f0806b9;

    public static int	id_Ri = 0x7f0806ed;

    public static int	id_Rj = 0x7f080721;

    public static int	id_Rk = 0x7f080755;

    public static int	id_S = 0x7f080165;

    public static int	id_S0 = 0x7f080199;

    public static int	id_S1 = 0x7f0801cd;

    public static int	id_S2 = 0x7f08021c;

    public static int	id_S3 = 0x7f08025f;

    public static int	id_S4 = 0x7f08030b;

    public static int	id_S5 = 0x7f080371;

    public static int	id_S6 = 0x7f0803c7;

    public static int	id_S7 = 0x7f080400;

    public static int	id_S8 = 0x7f08044e;

    public static int	id_S9 = 0x7f080489;

    public static int	id_Sa = 0x7f080541;

    public static int	id_Sb = 0x7f08057c;

    public static int	id_Sc = 0x7f0805b2;

    public static int	id_Sd = 0x7f0805ea;

    public static int	id_Se = 0x7f08061e;

    public static int	id_Sf = 0x7f080652;

    public static int	id_Sg = 0x7f080686;

    public static int	id_Sh = 0x7f0806ba;

    public static int	id_Si = 0x7f0806ee;

    public static int	id_Sj = 0x7f080722;

    public static int	id_Sk = 0x7f080756;

    public static int	id_T = 0x7f080166;

    public static int	id_T0 = 0x7f08019a;

    public static int	id_T1 = 0x7f0801ce;

    public static int	id_T2 = 0x7f08021d;

    public static int	id_T3 = 0x7f080261;

    public static int	id_T4 = 0x7f08030c;

    public static int	id_T5 = 0x7f080372;

    public static int	id_T6 = 0x7f0803c8;

    public static int	id_T7 = 0x7f080401;

    public static int	id_T8 = 0x7f08044f;

    /**
     * id_T9 is 0x48d and id_U9 jumps to 0x4a9, 28 higher. The uppercase 9 series stays irregular
     * after this point, with id_Y9 at 0x4db and id_Z9 at 0x4f0.
     */
    public static int	id_T9 = 0x7f08048d;

    public static int	id_Ta = 0x7f080542;

    public static int	id_Tb = 0x7f08057d;

    public static int	id_Tc = 0x7f0805b3;

    public static int	id_Td = 0x7f0805eb;

    public static int	id_Te = 0x7f08061f;

    public static int	id_Tf = 0x7f080653;

    public static int	id_Tg = 0x7f080687;

    public static int	id_Th = 0x7f0806bb;

    public static int	id_Ti = 0x7f0806ef;

    public static int	id_Tj = 0x7f080723;

    public static int	id_Tk = 0x7f080757;

    public static int	id_U = 0x7f080167;

    public static int	id_U0 = 0x7f08019b;

    public static int	id_U1 = 0x7f0801cf;

    public static int	id_U2 = 0x7f08021e;

    public static int	id_U3 = 0x7f080262;

    public static int	id_U4 = 0x7f08030d;

    public static int	id_U5 = 0x7f080373;

    public static int	id_U6 = 0x7f0803cb;

    public static int	id_U7 = 0x7f080402;

    public static int	id_U8 = 0x7f080450;

    public static int	id_U9 = 0x7f0804a9;

    public static int	id_Ua = 0x7f080543;

    public static int	id_Ub = 0x7f08057e;

    public static int	id_Uc = 0x7f0805b7;

    public static int	id_Ud = 0x7f0805ec;

    public static int	id_Ue = 0x7f080620;

    public static int	id_Uf = 0x7f080654;

    public static int	id_Ug = 0x7f080688;

    public static int	id_Uh = 0x7f0806bc;

    public static int	id_Ui = 0x7f0806f0;

    public static int	id_Uj = 0x7f080724;

    public static int	id_Uk = 0x7f080758;

    public static int	id_V = 0x7f080168;

    public static int	id_V0 = 0x7f08019c;

    public static int	id_V1 = 0x7f0801d0;

    public static int	id_V2 = 0x7f08021f;

    public static int	id_V3 = 0x7f080263;

    public static int	id_V4 = 0x7f08030e;

    public static int	id_V5 = 0x7f080374;

    public static int	id_V6 = 0x7f0803cc;

    public static int	id_V7 = 0x7f080403;

    public static int	id_V8 = 0x7f080451;

    public static int	id_V9 = 0x7f0804aa;

    /**
     * After id_Ua (0x543), id_Va jumps 8 to 0x54b. From here, Va to Za, ab to zb, Ab to Zb, ac to
     * zc and Ac to Oc step by one up to 0x5ac: 98 names over a difference of 97.
     */
    public static int	id_Va = 0x7f08054b;

    public static int	id_Vb = 0x7f08057f;

    public static int	id_Vc = 0x7f0805b8;

    public static int	id_Vd = 0x7f0805ed;

    public static int	id_Ve = 0x7f080621;

    public static int	id_Vf = 0x7f080655;

    public static int	id_Vg = 0x7f080689;

    public static int	id_Vh = 0x7f0806bd;

    public static int	id_Vi = 0x7f0806f1;

    public static int	id_Vj = 0x7f080725;

    public static int	id_Vk = 0x7f080759;

    public static int	id_W = 0x7f080169;

    public static int	id_W0 = 0x7f08019d;

    public static int	id_W1 = 0x7f0801d1;

    public static int	id_W2 = 0x7f080220;

    public static int	id_W3 = 0x7f08026c;

    public static int	id_W4 = 0x7f08030f;

    public static int	id_W5 = 0x7f080375;

    public static int	id_W6 = 0x7f0803cd;

    public static int	id_W7 = 0x7f080404;

    public static int	id_W8 = 0x7f080452;

    public static int	id_W9 = 0x7f0804ab;

    public static int	id_Wa = 0x7f08054c;

    public static int	id_Wb = 0x7f080580;

    public static int	id_Wc = 0x7f0805b9;

    public static int	id_Wd = 0x7f0805ee;

    public static int	id_We = 0x7f080622;

    public static int	id_Wf = 0x7f080656;

    public static int	id_Wg = 0x7f08068a;

    public static int	id_Wh = 0x7f0806be;

    public static int	id_Wi = 0x7f0806f2;

    public static int	id_Wj = 0x7f080726;

    public static int	id_Wk = 0x7f08075a;

    public static int	id_X = 0x7f08016a;

    public static int	id_X0 = 0x7f08019e;

    public static int	id_X1 = 0x7f0801d2;

    public static int	id_X2 = 0x7f080221;

    public static int	id_X3 = 0x7f08026d;

    public static int	id_X4 = 0x7f080310;

    public static int	id_X5 = 0x7f080378;

    public static int	id_X6 = 0x7f0803d1;

    public static int	id_X7 = 0x7f080405;

    public static int	id_X8 = 0x7f080453;

    public static int	id_X9 = 0x7f0804ac;

    public static int	id_Xa = 0x7f08054d;

    public static int	id_Xb = 0x7f080581;

    public static int	id_Xc = 0x7f0805ba;

    public static int	id_Xd = 0x7f0805ef;

    public static int	id_Xe = 0x7f080623;

    public static int	id_Xf = 0x7f080657;

    public static int	id_Xg = 0x7f08068b;

    public static int	id_Xh = 0x7f0806bf;

    public static int	id_Xi = 0x7f0806f3;

    public static int	id_Xj = 0x7f080727;

    public static int	id_Xk = 0x7f08075b;

    public static int	id_Y = 0x7f08016b;

    public static int	id_Y0 = 0x7f08019f;

    public static int	id_Y1 = 0x7f0801d3;

    public static int	id_Y2 = 0x7f080222;

    public static int	id_Y3 = 0x7f08026e;

    public static int	id_Y4 = 0x7f080311;

    public static int	id_Y5 = 0x7f080379;

    public static int	id_Y6 = 0x7f0803d2;

    public static int	id_Y7 = 0x7f080406;

    public static int	id_Y8 = 0x7f080454;

    public static int	id_Y9 = 0x7f0804db;

    public static int	id_Ya = 0x7f08054e;

    public static int	id_Yb = 0x7f080582;

    public static int	id_Yc = 0x7f0805bc;

    public static int	id_Yd = 0x7f0805f0;

    public static int	id_Ye = 0x7f080624;

    public static int	id_Yf = 0x7f080658;

    public static int	id_Yg = 0x7f08068c;

    public static int	id_Yh = 0x7f0806c0;

    public static int	id_Yi = 0x7f0806f4;

    public static int	id_Yj = 0x7f080728;

    public static int	id_Yk = 0x7f08075c;

    public static int	id_Z = 0x7f08016c;

    public static int	id_Z0 = 0x7f0801a0;

    public static int	id_Z1 = 0x7f0801d4;

    public static int	id_Z2 = 0x7f080223;

    public static int	id_Z3 = 0x7f08027a;

    public static int	id_Z4 = 0x7f080316;

    public static int	id_Z5 = 0x7f08037a;

    public static int	id_Z6 = 0x7f0803d3;

    public static int	id_Z7 = 0x7f080407;

    public static int	id_Z8 = 0x7f080455;

    public static int	id_Z9 = 0x7f0804f0;

    public static int	id_Za = 0x7f08054f;

    public static int	id_Zb = 0x7f080583;

    public static int	id_Zc = 0x7f0805bd;

    public static int	id_Zd = 0x7f0805f1;

    public static int	id_Ze = 0x7f080625;

    public static int	id_Zf = 0x7f080659;

    public static int	id_Zg = 0x7f08068d;

    public static int	id_Zh = 0x7f0806c1;

    public static int	id_Zi = 0x7f0806f5;

    public static int	id_Zj = 0x7f080729;

    /**
     * 0x75d is one below id_al. The uppercase k-names end here, but three lowercase l-names
     * follow, so the k and l column closes on a lowercase name.
     */
    public static int	id_Zk = 0x7f08075d;

    /**
     * This is the smallest IdIds value, 0x106. id_b is 0x109, three higher. id_c to id_e then step
     * by one to 0x10c before id_f jumps to 0x11f.
     */
    public static int	id_a = 0x7f080106;

    public static int	id_a0 = 0x7f08016d;

    public static int	id_a1 = 0x7f0801a1;

    public static int	id_a2 = 0x7f0801d5;

    public static int	id_a3 = 0x7f080224;

    public static int	id_a4 = 0x7f08027b;

    public static int	id_a5 = 0x7f080317;

    public static int	id_a6 = 0x7f08037b;

    public static int	id_a7 = 0x7f0803d4;

    public static int	id_a8 = 0x7f080408;

    public static int	id_a9 = 0x7f080456;

    /**
     * id_Z9 is 0x4f0, so the lowercase two-letter names begin right after the one-digit ones.
     * Within the a column the steps vary: for example, id_ma (0x4ff) to id_na (0x508) is 9, and
     * id_ua (0x510) to id_va (0x51d) is 13.
     */
    public static int	id_aa = 0x7f0804f1;

    public static int	id_ab = 0x7f080550;

    public static int	id_ac = 0x7f080584;

    /**
     * From id_ad (0x5be), each second letter from d to k takes a..z and then A..Z, stepping by one
     * up to id_Zk. For example, id_zd is 0x5d7 and id_Ad 0x5d8, and id_Zd is 0x5f1 and id_ae
     * 0x5f2. Counted with al, bl and cl, that is 419 names over 419 values.
     */
    public static int	id_ad = 0x7f0805be;

    public static int	id_ae = 0x7f0805f2;

    public static int	id_af = 0x7f080626;

    public static int	id_ag = 0x7f08065a;

    public static int	id_ah = 0x7f08068e;

    public static int	id_ai = 0x7f0806c2;

    public static int	id_aj = 0x7f0806f6;

    public static int	id_ak = 0x7f08072a;

    /**
     * This is one of only three l-suffixed names, with id_bl and id_cl. id_dk has no id_dl
     * partner, so lowercase first letters d to z stop at the k suffix.
     */
    public static int	id_al = 0x7f08075e;

    public static int	id_b = 0x7f080109;

    public static int	id_b0 = 0x7f08016e;

    public static int	id_b1 = 0x7f0801a2;

    public static int	id_b2 = 0x7f0801d6;

    public static int	id_b3 = 0x7f080225;

    public static int	id_b4 = 0x7f08027c;

    public static int	id_b5 = 0x7f08031d;

    public static int	id_b6 = 0x7f08037c;

    public static int	id_b7 = 0x7f0803d5;

    public static int	id_b8 = 0x7f080409;

    public static int	id_b9 = 0x7f080458;

    public static int	id_ba = 0x7f0804f2;

    public static int	id_bb = 0x7f080551;

    public static int	id_bc = 0x7f080585;

    public static int	id_bd = 0x7f0805bf;

    public static int	id_be = 0x7f0805f3;

    public static int	id_bf = 0x7f080627;

    public static int	id_bg = 0x7f08065b;

    public static int	id_bh = 0x7f08068f;

    public static int	id_bi = 0x7f0806c3;

    public static int	id_bj = 0x7f0806f7;

    public static int	id_bk = 0x7f08072b;

    public static int	id_bl = 0x7f08075f;

    public static int	id_c = 0x7f08010a;

    public static int	id_c0 = 0x7f08016f;

    public static int	id_c1 = 0x7f0801a3;

    public static int	id_c2 = 0x7f0801d7;

    public static int	id_c3 = 0x7f080226;

    public static int	id_c4 = 0x7f080282;

    public static int	id_c5 = 0x7f08031e;

    public static int	id_c6 = 0x7f08037d;

    public static int	id_c7 = 0x7f0803d6;

    public static int	id_c8 = 0x7f08040a;

    public static int	id_c9 = 0x7f080459;

    public static int	id_ca = 0x7f0804f3;

    public static int	id_cb = 0x7f080552;

    public static int	id_cc = 0x7f080586;

    public static int	id_cd = 0x7f0805c0;

    public static int	id_ce = 0x7f0805f4;

    public static int	id_cf = 0x7f080628;

    public static int	id_cg = 0x7f08065c;

    public static int	id_ch = 0x7f080690;

    public static int	id_ci = 0x7f0806c4;

    public static int	id_cj = 0x7f0806f8;

    public static int	id_ck = 0x7f08072c;

    /**
     * This is the largest IdIds value, 0x7f080760, and the end of the stretch that began at id_ad.
     * 0x760 minus 0x5be is 0x1a2, or 418, which matches 419 names stepping by one.
     */
    public static int	id_cl = 0x7f080760;

    public static int	id_d = 0x7f08010b;

    public static int	id_d0 = 0x7f080170;

    public static int	id_d1 = 0x7f0801a4;

    public static int	id_d2 = 0x7f0801d8;

    public static int	id_d3 = 0x7f080227;

    public static int	id_d4 = 0x7f080286;

    public static int	id_d5 = 0x7f08031f;

    public static int	id_d6 = 0x7f08037f;

    public static int	id_d7 = 0x7f0803d7;

    public static int	id_d8 = 0x7f08040b;

    public static int	id_d9 = 0x7f08045a;

    public static int	id_da = 0x7f0804f4;

    public static int	id_db = 0x7f080553;

    public static int	id_dc = 0x7f080587;

    public static int	id_dd = 0x7f0805c1;

    public static int	id_de = 0x7f0805f5;

    public static int	id_df = 0x7f080629;

    public static int	id_dg = 0x7f08065d;

    public static int	id_dh = 0x7f080691;

    public static int	id_di = 0x7f0806c5;

    public static int	id_dj = 0x7f0806f9;

    public static int	id_dk = 0x7f08072d;

    public static int	id_e = 0x7f08010c;

    public static int	id_e0 = 0x7f080171;

    public static int	id_e1 = 0x7f0801a5;

    public static int	id_e2 = 0x7f0801d9;

    public static int	id_e3 = 0x7f080228;

    public static int	id_e4 = 0x7f08028f;

    public static int	id_e5 = 0x7f080320;

    public static int	id_e6 = 0x7f080380;

    public static int	id_e7 = 0x7f0803d8;

    public static int	id_e8 = 0x7f08040c;

    public static int	id_e9 = 0x7f08045b;

    public static int	id_ea = 0x7f0804f5;

    public static int	id_eb = 0x7f080554;

    public static int	id_ec = 0x7f080588;

    public static int	id_ed = 0x7f0805c2;

    public static int	id_ee = 0x7f0805f6;

    public static int	id_ef = 0x7f08062a;

    public static int	id_eg = 0x7f08065e;

    public static int	id_eh = 0x7f080692;

    public static int	id_ei = 0x7f0806c6;

    public static int	id_ej = 0x7f0806fa;

    public static int	id_ek = 0x7f08072e;

    public static int	id_f = 0x7f08011f;

    public static int	id_f0 = 0x7f080172;

    public static int	id_f1 = 0x7f0801a6;

    public static int	id_f2 = 0x7f0801da;

    public static int	id_f3 = 0x7f080229;

    public static int	id_f4 = 0x7f080290;

    public static int	id_f5 = 0x7f080321;

    public static int	id_f6 = 0x7f080381;

    public static int	id_f7 = 0x7f0803d9;

    public static int	id_f8 = 0x7f08040d;

    public static int	id_f9 = 0x7f08045c;

    public static int	id_fa = 0x7f0804f7;

    public static int	id_fb = 0x7f080555;

    public static int	id_fc = 0x7f080589;

    public static int	id_fd = 0x7f0805c3;

    public static int	id_fe = 0x7f0805f7;

    public static int	id_ff = 0x7f08062b;

    public static int	id_fg = 0x7f08065f;

    public static int	id_fh = 0x7f080693;

    public static int	id_fi = 0x7f0806c7;

    public static int	id_fj = 0x7f0806fb;

    public static int	id_fk = 0x7f08072f;

    public static int	id_g = 0x7f080129;

    public static int	id_g0 = 0x7f080173;

    public static int	id_g1 = 0x7f0801a7;

    public static int	id_g2 = 0x7f0801db;

    public static int	id_g3 = 0x7f08022a;

    public static int	id_g4 = 0x7f080291;

    public static int	id_g5 = 0x7f080322;

    public static int	id_g6 = 0x7f080382;

    public static int	id_g7 = 0x7f0803da;

    public static int	id_g8 = 0x7f08040e;

    public static int	id_g9 = 0x7f08045d;

    public static int	id_ga = 0x7f0804f9;

    public static int	id_gb = 0x7f080556;

    public static int	id_gc = 0x7f08058a;

    public static int	id_gd = 0x7f0805c4;

    public static int	id_ge = 0x7f0805f8;

    public static int	id_gf = 0x7f08062c;

    public static int	id_gg = 0x7f080660;

    public static int	id_gh = 0x7f080694;

    public static int	id_gi = 0x7f0806c8;

    public static int	id_gj = 0x7f0806fc;

    public static int	id_gk = 0x7f080730;

    public static int	id_h = 0x7f08012a;

    public static int	id_h0 = 0x7f080174;

    public static int	id_h1 = 0x7f0801a8;

    public static int	id_h2 = 0x7f0801dc;

    public static int	id_h3 = 0x7f08022d;

    public static int	id_h4 = 0x7f080292;

    public static int	id_h5 = 0x7f080323;

    public static int	id_h6 = 0x7f080383;

    public static int	id_h7 = 0x7f0803db;

    public static int	id_h8 = 0x7f08040f;

    public static int	id_h9 = 0x7f08045e;

    public static int	id_ha = 0x7f0804fa;

    public static int	id_hb = 0x7f080557;

    public static int	id_hc = 0x7f08058b;

    public static int	id_hd = 0x7f0805c5;

    public static int	id_he = 0x7f0805f9;

    public static int	id_hf = 0x7f08062d;

    public static int	id_hg = 0x7f080661;

    public static int	id_hh = 0x7f080695;

    public static int	id_hi = 0x7f0806c9;

    public static int	id_hj = 0x7f0806fd;

    public static int	id_hk = 0x7f080731;

    public static int	id_i = 0x7f08012b;

    public static int	id_i0 = 0x7f080175;

    public static int	id_i1 = 0x7f0801a9;

    public static int	id_i2 = 0x7f0801dd;

    public static int	id_i3 = 0x7f08022e;

    public static int	id_i4 = 0x7f080293;

    public static int	id_i5 = 0x7f08032b;

    public static int	id_i6 = 0x7f080384;

    public static int	id_i7 = 0x7f0803dc;

    public static int	id_i8 = 0x7f080423;

    public static int	id_i9 = 0x7f08045f;

    public static int	id_ia = 0x7f0804fb;

    public static int	id_ib = 0x7f080558;

    public static int	id_ic = 0x7f08058c;

    public static int	id_id = 0x7f0805c6;

    public static int	id_ie = 0x7f0805fa;

    public static int	id_if = 0x7f08062e;

    public static int	id_ig = 0x7f080662;

    public static int	id_ih = 0x7f080696;

    public static int	id_ii = 0x7f0806ca;

    public static int	id_ij = 0x7f0806fe;

    public static int	id_ik = 0x7f080732;

    public static int	id_j = 0x7f08012c;

    public static int	id_j0 = 0x7f080176;

    public static int	id_j1 = 0x7f0801aa;

    public static int	id_j2 = 0x7f0801de;

    public static int	id_j3 = 0x7f08022f;

    public static int	id_j4 = 0x7f080295;

    public static int	id_j5 = 0x7f08032c;

    public static int	id_j6 = 0x7f080385;

    public static int	id_j7 = 0x7f0803dd;

    public static int	id_j8 = 0x7f080424;

    public static int	id_j9 = 0x7f080460;

    public static int	id_ja = 0x7f0804fc;

    public static int	id_jb = 0x7f080559;

    public static int	id_jc = 0x7f08058d;

    public static int	id_jd = 0x7f0805c7;

    public static int	id_je = 0x7f0805fb;

    public static int	id_jf = 0x7f08062f;

    public static int	id_jg = 0x7f080663;

    public static int	id_jh = 0x7f080697;

    public static int	id_ji = 0x7f0806cb;

    public static int	id_jj = 0x7f0806ff;

    public static int	id_jk = 0x7f080733;

    public static int	id_k = 0x7f08012d;

    public static int	id_k0 = 0x7f080177;

    public static int	id_k1 = 0x7f0801ab;

    public static int	id_k2 = 0x7f0801df;

    public static int	id_k3 = 0x7f080230;

    public static int	id_k4 = 0x7f0802ae;

    public static int	id_k5 = 0x7f08032d;

    public static int	id_k6 = 0x7f080389;

    public static int	id_k7 = 0x7f0803de;

    public static int	id_k8 = 0x7f080425;

    public static int	id_k9 = 0x7f080461;

    public static int	id_ka = 0x7f0804fd;

    public static int	id_kb = 0x7f08055a;

    public static int	id_kc = 0x7f08058e;

    public static int	id_kd = 0x7f0805c8;

    public static int	id_ke = 0x7f0805fc;

    public static int	id_kf = 0x7f080630;

    public static int	id_kg = 0x7f080664;

    public static int	id_kh = 0x7f080698;

    public static int	id_ki = 0x7f0806cc;

    public static int	id_kj = 0x7f080700;

    public static int	id_kk = 0x7f080734;

    public static int	id_l = 0x7f08013b;

    public static int	id_l0 = 0x7f080178;

    public static int	id_l1 = 0x7f0801ac;

    public static int	id_l2 = 0x7f0801e0;

    public static int	id_l3 = 0x7f080231;

    public static int	id_l4 = 0x7f0802af;

    public static int	id_l5 = 0x7f080330;

    public static int	id_l6 = 0x7f08038c;

    public static int	id_l7 = 0x7f0803df;

    public static int	id_l8 = 0x7f080426;

    public static int	id_l9 = 0x7f080462;

    public static int	id_la = 0x7f0804fe;

    public static int	id_lb = 0x7f08055b;

    public static int	id_lc = 0x7f08058f;

    public static int	id_ld = 0x7f0805c9;

    public static int	id_le = 0x7f0805fd;

    public static int	id_lf = 0x7f080631;

    public static int	id_lg = 0x7f080665;

    public static int	id_lh = 0x7f080699;

    public static int	id_li = 0x7f0806cd;

    public static int	id_lj = 0x7f080701;

    public static int	id_lk = 0x7f080735;

    public static int	id_m = 0x7f08013c;

    public static int	id_m0 = 0x7f080179;

    public static int	id_m1 = 0x7f0801ad;

    public static int	id_m2 = 0x7f0801e1;

    public static int	id_m3 = 0x7f080232;

    public static int	id_m4 = 0x7f0802b0;

    public static int	id_m5 = 0x7f080332;

    public static int	id_m6 = 0x7f08038d;

    public static int	id_m7 = 0x7f0803e0;

    public static int	id_m8 = 0x7f080427;

    public static int	id_m9 = 0x7f080463;

    public static int	id_ma = 0x7f0804ff;

    public static int	id_mb = 0x7f08055c;

    public static int	id_mc = 0x7f080590;

    public static int	id_md = 0x7f0805ca;

    public static int	id_me = 0x7f0805fe;

    public static int	id_mf = 0x7f080632;

    public static int	id_mg = 0x7f080666;

    public static int	id_mh = 0x7f08069a;

    public static int	id_mi = 0x7f0806ce;

    public static int	id_mj = 0x7f080702;

    public static int	id_mk = 0x7f080736;

    public static int	id_n = 0x7f08013d;

    public static int	id_n0 = 0x7f08017a;

    public static int	id_n1 = 0x7f0801ae;

    public static int	id_n2 = 0x7f0801e2;

    public static int	id_n3 = 0x7f080233;

    public static int	id_n4 = 0x7f0802b1;

    public static int	id_n5 = 0x7f080333;

    public static int	id_n6 = 0x7f08038e;

    public static int	id_n7 = 0x7f0803e1;

    public static int	id_n8 = 0x7f080428;

    public static int	id_n9 = 0x7f080464;

    public static int	id_na = 0x7f080508;

    public static int	id_nb = 0x7f08055d;

    public static int	id_nc = 0x7f080591;

    public static int	id_nd = 0x7f0805cb;

    public static int	id_ne = 0x7f0805ff;

    public static int	id_nf = 0x7f080633;

    public static int	id_ng = 0x7f080667;

    public static int	id_nh = 0x7f08069b;

    public static int	id_ni = 0x7f0806cf;

    public static int	id_nj = 0x7f080703;

    public static int	id_nk = 0x7f080737;

    public static int	id_o = 0x7f08013e;

    public static int	id_o0 = 0x7f08017b;

    public static int	id_o1 = 0x7f0801af;

    public static int	id_o2 = 0x7f0801e3;

    public static int	id_o3 = 0x7f080234;

    public static int	id_o4 = 0x7f0802b2;

    public static int	id_o5 = 0x7f080334;

    public static int	id_o6 = 0x7f08038f;

    public static int	id_o7 = 0x7f0803e2;

    public static int	id_o8 = 0x7f08042c;

    public static int	id_o9 = 0x7f080465;

    public static int	id_oa = 0x7f08050a;

    public static int	id_ob = 0x7f08055e;

    public static int	id_oc = 0x7f080592;

    public static int	id_od = 0x7f0805cc;

    public static int	id_oe = 0x7f080600;

    public static int	id_of = 0x7f080634;

    public static int	id_og = 0x7f080668;

    public static int	id_oh = 0x7f08069c;

    public static int	id_oi = 0x7f0806d0;

    public static int	id_oj = 0x7f080704;

    public static int	id_ok = 0x7f080738;

    public static int	id_p = 0x7f08013f;

    public static int	id_p0 = 0x7f08017c;

    public static int	id_p1 = 0x7f0801b0;

    public static int	id_p2 = 0x7f0801e4;

    public static int	id_p3 = 0x7f080235;

    public static int	id_p4 = 0x7f0802b3;

    public static int	id_p5 = 0x7f080336;

    public static int	id_p6 = 0x7f080390;

    public static int	id_p7 = 0x7f0803e3;

    public static int	id_p8 = 0x7f08042d;

    public static int	id_p9 = 0x7f080466;

    public static int	id_pa = 0x7f08050b;

    public static int	id_pb = 0x7f08055f;

    public static int	id_pc = 0x7f080593;

    public static int	id_pd = 0x7f0805cd;

    public static int	id_pe = 0x7f080601;

    public static int	id_pf = 0x7f080635;

    public static int	id_pg = 0x7f080669;

    public static int	id_ph = 0x7f08069d;

    public static int	id_pi = 0x7f0806d1;

    public static int	id_pj = 0x7f080705;

    public static int	id_pk = 0x7f080739;

    public static int	id_q = 0x7f080140;

    public static int	id_q0 = 0x7f08017d;

    public static int	id_q1 = 0x7f0801b1;

    public static int	id_q2 = 0x7f0801e5;

    public static int	id_q3 = 0x7f080236;

    public static int	id_q4 = 0x7f0802b4;

    public static int	id_q5 = 0x7f080337;

    public static int	id_q6 = 0x7f080391;

    public static int	id_q7 = 0x7f0803e4;

    public static int	id_q8 = 0x7f08042e;

    public static int	id_q9 = 0x7f080467;

    public static int	id_qa = 0x7f08050c;

    public static int	id_qb = 0x7f080560;

    public static int	id_qc = 0x7f080594;

    public static int	id_qd = 0x7f0805ce;

    public static int	id_qe = 0x7f080602;

    public static int	id_qf = 0x7f080636;

    public static int	id_qg = 0x7f08066a;

    public static int	id_qh = 0x7f08069e;

    public static int	id_qi = 0x7f0806d2;

    public static int	id_qj = 0x7f080706;

    public static int	id_qk = 0x7f08073a;

    public static int	id_r = 0x7f080141;

    public static int	id_r0 = 0x7f08017e;

    public static int	id_r1 = 0x7f0801b2;

    public static int	id_r2 = 0x7f0801e6;

    public static int	id_r3 = 0x7f080237;

    public static int	id_r4 = 0x7f0802b5;

    public static int	id_r5 = 0x7f080338;

    public static int	id_r6 = 0x7f080392;

    public static int	id_r7 = 0x7f0803e5;

    public static int	id_r8 = 0x7f08042f;

    public static int	id_r9 = 0x7f080468;

    public static int	id_ra = 0x7f08050d;

    public static int	id_rb = 0x7f080561;

    public static int	id_rc = 0x7f080595;

    public static int	id_rd = 0x7f0805cf;

    public static int	id_re = 0x7f080603;

    public static int	id_rf = 0x7f080637;

    public static int	id_rg = 0x7f08066b;

    public static int	id_rh = 0x7f08069f;

    public static int	id_ri = 0x7f0806d3;

    public static int	id_rj = 0x7f080707;

    public static int	id_rk = 0x7f08073b;

    public static int	id_s = 0x7f080142;

    public static int	id_s0 = 0x7f08017f;

    public static int	id_s1 = 0x7f0801b3;

    public static int	id_s2 = 0x7f0801e7;

    public static int	id_s3 = 0x7f080238;

    public static int	id_s4 = 0x7f0802b6;

    public static int	id_s5 = 0x7f080339;

    public static int	id_s6 = 0x7f080393;

    public static int	id_s7 = 0x7f0803e6;

    public static int	id_s8 = 0x7f080430;

    public static int	id_s9 = 0x7f080469;

    public static int	id_sa = 0x7f08050e;

    public static int	id_sb = 0x7f080562;

    public static int	id_sc = 0x7f080596;

    public static int	id_sd = 0x7f0805d0;

    public static int	id_se = 0x7f080604;

    public static int	id_sf = 0x7f080638;

    public static int	id_sg = 0x7f08066c;

    public static int	id_sh = 0x7f0806a0;

    public static int	id_si = 0x7f0806d4;

    public static int	id_sj = 0x7f080708;

    public static int	id_sk = 0x7f08073c;

    public static int	id_t = 0x7f080146;

    public static int	id_t0 = 0x7f080180;

    public static int	id_t1 = 0x7f0801b4;

    public static int	id_t2 = 0x7f0801e8;

    public static int	id_t3 = 0x7f080239;

    public static int	id_t4 = 0x7f0802b7;

    public static int	id_t5 = 0x7f08033a;

    public static int	id_t6 = 0x7f080394;

    public static int	id_t7 = 0x7f0803e7;

    public static int	id_t8 = 0x7f080431;

    public static int	id_t9 = 0x7f08046a;

    public static int	id_ta = 0x7f08050f;

    public static int	id_tb = 0x7f080563;

    public static int	id_tc = 0x7f080597;

    public static int	id_td = 0x7f0805d1;

    public static int	id_te = 0x7f080605;

    public static int	id_tf = 0x7f080639;

    public static int	id_tg = 0x7f08066d;

    public static int	id_th = 0x7f0806a1;

    public static int	id_ti = 0x7f0806d5;

    public static int	id_tj = 0x7f080709;

    public static int	id_tk = 0x7f08073d;

    public static int	id_u = 0x7f080147;

    public static int	id_u0 = 0x7f080181;

    public static int	id_u1 = 0x7f0801b5;

    public static int	id_u2 = 0x7f0801e9;

    public static int	id_u3 = 0x7f080241;

    public static int	id_u4 = 0x7f0802b8;

    public static int	id_u5 = 0x7f08033c;

    public static int	id_u6 = 0x7f080395;

    public static int	id_u7 = 0x7f0803e8;

    public static int	id_u8 = 0x7f080432;

    public static int	id_u9 = 0x7f08046b;

    public static int	id_ua = 0x7f080510;

    public static int	id_ub = 0x7f080564;

    public static int	id_uc = 0x7f080598;

    public static int	id_ud = 0x7f0805d2;

    public static int	id_ue = 0x7f080606;

    public static int	id_uf = 0x7f08063a;

    public static int	id_ug = 0x7f08066e;

    public static int	id_uh = 0x7f0806a2;

    public static int	id_ui = 0x7f0806d6;

    public static int	id_uj = 0x7f08070a;

    public static int	id_uk = 0x7f08073e;

    public static int	id_v = 0x7f080148;

    public static int	id_v0 = 0x7f080182;

    public static int	id_v1 = 0x7f0801b6;

    public static int	id_v2 = 0x7f0801ea;

    public static int	id_v3 = 0x7f080242;

    public static int	id_v4 = 0x7f0802e0;

    public static int	id_v5 = 0x7f08033d;

    public static int	id_v6 = 0x7f080396;

    public static int	id_v7 = 0x7f0803e9;

    public static int	id_v8 = 0x7f080433;

    public static int	id_v9 = 0x7f08046c;

    public static int	id_va = 0x7f08051d;

    public static int	id_vb = 0x7f080565;

    public static int	id_vc = 0x7f080599;

    public static int	id_vd = 0x7f0805d3;

    public static int	id_ve = 0x7f080607;

    public static int	id_vf = 0x7f08063b;

    public static int	id_vg = 0x7f08066f;

    public static int	id_vh = 0x7f0806a3;

    public static int	id_vi = 0x7f0806d7;

    public static int	id_vj = 0x7f08070b;

    public static int	id_vk = 0x7f08073f;

    public static int	id_w = 0x7f08014c;

    public static int	id_w0 = 0x7f080183;

    public static int	id_w1 = 0x7f0801b7;

    public static int	id_w2 = 0x7f0801eb;

    public static int	id_w3 = 0x7f080243;

    public static int	id_w4 = 0x7f0802e2;

    public static int	id_w5 = 0x7f08033e;

    public static int	id_w6 = 0x7f080397;

    public static int	id_w7 = 0x7f0803ea;

    public static int	id_w8 = 0x7f080434;

    public static int	id_w9 = 0x7f08046e;

    public static int	id_wa = 0x7f08051e;

    public static int	id_wb = 0x7f080566;

    public static int	id_wc = 0x7f08059a;

    public static int	id_wd = 0x7f0805d4;

    public static int	id_we = 0x7f080608;

    public static int	id_wf = 0x7f08063c;

    public static int	id_wg = 0x7f080670;

    public static int	id_wh = 0x7f0806a4;

    public static int	id_wi = 0x7f0806d8;

    public static int	id_wj = 0x7f08070c;

    public static int	id_wk = 0x7f080740;

    /**
     * This is the start of the 176-value run to id_Q2. id_w (0x14c) sits four below it, and id_t,
     * id_u and id_v (0x146 to 0x148) form a shorter run just before.
     */
    public static int	id_x = 0x7f080150;

    public static int	id_x0 = 0x7f080184;

    public static int	id_x1 = 0x7f0801b8;

    public static int	id_x2 = 0x7f0801ec;

    public static int	id_x3 = 0x7f080244;

    public static int	id_x4 = 0x7f0802e3;

    public static int	id_x5 = 0x7f08033f;

    public static int	id_x6 = 0x7f08039c;

    public static int	id_x7 = 0x7f0803eb;

    public static int	id_x8 = 0x7f080435;

    public static int	id_x9 = 0x7f080470;

    public static int	id_xa = 0x7f080520;

    public static int	id_xb = 0x7f080567;

    public static int	id_xc = 0x7f08059b;

    public static int	id_xd = 0x7f0805d5;

    public static int	id_xe = 0x7f080609;

    public static int	id_xf = 0x7f08063d;

    public static int	id_xg = 0x7f080671;

    public static int	id_xh = 0x7f0806a5;

    public static int	id_xi = 0x7f0806d9;

    public static int	id_xj = 0x7f08070d;

    public static int	id_xk = 0x7f080741;

    public static int	id_y = 0x7f080151;

    public static int	id_y0 = 0x7f080185;

    public static int	id_y1 = 0x7f0801b9;

    public static int	id_y2 = 0x7f0801ed;

    public static int	id_y3 = 0x7f080245;

    public static int	id_y4 = 0x7f0802ee;

    public static int	id_y5 = 0x7f080340;

    public static int	id_y6 = 0x7f08039d;

    public static int	id_y7 = 0x7f0803ec;

    public static int	id_y8 = 0x7f080436;

    public static int	id_y9 = 0x7f080471;

    public static int	id_ya = 0x7f080521;

    public static int	id_yb = 0x7f080568;

    public static int	id_yc = 0x7f08059c;

    public static int	id_yd = 0x7f0805d6;

    public static int	id_ye = 0x7f08060a;

    public static int	id_yf = 0x7f08063e;

    public static int	id_yg = 0x7f080672;

    public static int	id_yh = 0x7f0806a6;

    public static int	id_yi = 0x7f0806da;

    public static int	id_yj = 0x7f08070e;

    public static int	id_yk = 0x7f080742;

    public static int	id_z = 0x7f080152;

    public static int	id_z0 = 0x7f080186;

    public static int	id_z1 = 0x7f0801ba;

    public static int	id_z2 = 0x7f0801ee;

    public static int	id_z3 = 0x7f080246;

    public static int	id_z4 = 0x7f0802ef;

    public static int	id_z5 = 0x7f080341;

    public static int	id_z6 = 0x7f08039e;

    public static int	id_z7 = 0x7f0803ed;

    public static int	id_z8 = 0x7f080437;

    public static int	id_z9 = 0x7f080474;

    public static int	id_za = 0x7f080522;

    public static int	id_zb = 0x7f080569;

    public static int	id_zc = 0x7f08059d;

    public static int	id_zd = 0x7f0805d7;

    public static int	id_ze = 0x7f08060b;

    public static int	id_zf = 0x7f08063f;

    public static int	id_zg = 0x7f080673;

    public static int	id_zh = 0x7f0806a7;

    public static int	id_zi = 0x7f0806db;

    public static int	id_zj = 0x7f08070f;

    /**
     * This is the last field of IdIds in the text. 0x743 is 29 below the class maximum, id_cl
     * (0x760), which is declared far earlier among the c-names.
     */
    public static int	id_zk = 0x7f080743;
  }

  /**
   * Six fields, xml_a to xml_f, hold 0x7f160003 to 0x7f160008 in one unbroken run. Here, unlike in
   * the larger groups, each name is exactly one above the one before it.
   */
  public static final class XmlIds {
    private XmlIds() {}

    public static int	xml_a = 0x7f160003;

    public static int	xml_b = 0x7f160004;

    public static int	xml_c = 0x7f160005;

    public static int	xml_d = 0x7f160006;

    public static int	xml_e = 0x7f160007;

    public static int	xml_f = 0x7f160008;
  }

  /**
   * Values start with 0x7f06. Names have no suffix, a 0 suffix for every letter, or a 1 suffix for
   * a to i only, running from dimen_a at 0x7f06001e to dimen_i1 at 0x7f0603ec.
   */
  public static final class DimenIds {
    private DimenIds() {}

    /**
     * This is one above dimen_z (0xaf). dimen_A through dimen_D run from 0xb0 to 0xb3, and dimen_E
     * then skips to 0xb5.
     */
    public static int	dimen_A = 0x7f0600b0;

    public static int	dimen_A0 = 0x7f060381;

    public static int	dimen_B = 0x7f0600b1;

    public static int	dimen_B0 = 0x7f060382;

    public static int	dimen_C = 0x7f0600b2;

    public static int	dimen_C0 = 0x7f060383;

    public static int	dimen_D = 0x7f0600b3;

    public static int	dimen_D0 = 0x7f060384;

    public static int	dimen_E = 0x7f0600b5;

    public static int	dimen_E0 = 0x7f06038d;

    public static int	dimen_F = 0x7f0600b6;

    public static int	dimen_F0 = 0x7f06038e;

    public static int	dimen_G = 0x7f0600b7;

    public static int	dimen_G0 = 0x7f060397;

    public static int	dimen_H = 0x7f0600b8;

    public static int	dimen_H0 = 0x7f060398;

    public static int	dimen_I = 0x7f0600b9;

    public static int	dimen_I0 = 0x7f060399;

    public static int	dimen_J = 0x7f0600ba;

    public static int	dimen_J0 = 0x7f06039a;

    public static int	dimen_K = 0x7f0600bb;

    public static int	dimen_K0 = 0x7f06039c;

    public static int	dimen_L = 0x7f0600bc;

    public static int	dimen_L0 = 0x7f0603a7;

    public static int	dimen_M = 0x7f0600bd;

    public static int	dimen_M0 = 0x7f0603a8;

    public static int	dimen_N = 0x7f0600c0;

    public static int	dimen_N0 = 0x7f0603ab;

    public static int	dimen_O = 0x7f0600c1;

    public static int	dimen_O0 = 0x7f0603ac;

    public static int	dimen_P = 0x7f0600c2;

    public static int	dimen_P0 = 0x7f0603c1;

    public static int	dimen_Q = 0x7f0600c3;

    public static int	dimen_Q0 = 0x7f0603c2;

    public static int	dimen_R = 0x7f0600c4;

    public static int	dimen_R0 = 0x7f0603c3;

    public static int	dimen_S = 0x7f0600c5;

    public static int	dimen_S0 = 0x7f0603ce;

    public static int	dimen_T = 0x7f0600c6;

    public static int	dimen_T0 = 0x7f0603d3;

    public static int	dimen_U = 0x7f0600c9;

    public static int	dimen_U0 = 0x7f0603d6;

    public static int	dimen_V = 0x7f0600ca;

    public static int	dimen_V0 = 0x7f0603d7;

    /**
     * dimen_V is 0xca and dimen_W is 0x283, a step of 441 (0x1b9). dimen_X to dimen_Z then sit at
     * 0x32a to 0x32c, followed directly by dimen_a0.
     */
    public static int	dimen_W = 0x7f060283;

    public static int	dimen_W0 = 0x7f0603d8;

    public static int	dimen_X = 0x7f06032a;

    public static int	dimen_X0 = 0x7f0603d9;

    public static int	dimen_Y = 0x7f06032b;

    public static int	dimen_Y0 = 0x7f0603dc;

    public static int	dimen_Z = 0x7f06032c;

    public static int	dimen_Z0 = 0x7f0603dd;

    public static int	dimen_a = 0x7f06001e;

    /**
     * This is 0x32d, one above dimen_Z. dimen_b0 then jumps to 0x368, leaving the 58 values 0x32e
     * to 0x367 between the two.
     */
    public static int	dimen_a0 = 0x7f06032d;

    public static int	dimen_a1 = 0x7f0603de;

    public static int	dimen_b = 0x7f06001f;

    /**
     * dimen_b0 through dimen_z0, then dimen_A0 through dimen_D0, step by one over 0x368 to 0x384:
     * 29 names with a difference of 28. dimen_E0 then skips to 0x38d.
     */
    public static int	dimen_b0 = 0x7f060368;

    public static int	dimen_b1 = 0x7f0603df;

    public static int	dimen_c = 0x7f060021;

    public static int	dimen_c0 = 0x7f060369;

    public static int	dimen_c1 = 0x7f0603e0;

    public static int	dimen_d = 0x7f060022;

    public static int	dimen_d0 = 0x7f06036a;

    public static int	dimen_d1 = 0x7f0603e1;

    public static int	dimen_e = 0x7f060031;

    public static int	dimen_e0 = 0x7f06036b;

    /**
     * dimen_Y0 (0x3dc) through dimen_d1 (0x3e1) step by one. dimen_e1 then jumps 7 to 0x3e8, and
     * dimen_e1 to dimen_i1 run from 0x3e8 to 0x3ec.
     */
    public static int	dimen_e1 = 0x7f0603e8;

    public static int	dimen_f = 0x7f060032;

    public static int	dimen_f0 = 0x7f06036c;

    public static int	dimen_f1 = 0x7f0603e9;

    public static int	dimen_g = 0x7f060044;

    public static int	dimen_g0 = 0x7f06036d;

    public static int	dimen_g1 = 0x7f0603ea;

    public static int	dimen_h = 0x7f060046;

    public static int	dimen_h0 = 0x7f06036e;

    public static int	dimen_h1 = 0x7f0603eb;

    public static int	dimen_i = 0x7f06004b;

    public static int	dimen_i0 = 0x7f06036f;

    /**
     * This is the largest DimenIds value and the last of the 1 series. No dimen_j1 exists, so the
     * 1-suffixed names cover a to i.
     */
    public static int	dimen_i1 = 0x7f0603ec;

    public static int	dimen_j = 0x7f06004f;

    public static int	dimen_j0 = 0x7f060370;

    public static int	dimen_k = 0x7f060052;

    public static int	dimen_k0 = 0x7f060371;

    public static int	dimen_l = 0x7f060053;

    public static int	dimen_l0 = 0x7f060372;

    public static int	dimen_m = 0x7f060055;

    public static int	dimen_m0 = 0x7f060373;

    public static int	dimen_n = 0x7f060059;

    public static int	dimen_n0 = 0x7f060374;

    public static int	dimen_o = 0x7f060080;

    public static int	dimen_o0 = 0x7f060375;

    public static int	dimen_p = 0x7f060082;

    public static int	dimen_p0 = 0x7f060376;

    public static int	dimen_q = 0x7f060083;

    public static int	dimen_q0 = 0x7f060377;

    public static int	dimen_r = 0x7f060088;

    public static int	dimen_r0 = 0x7f060378;

    public static int	dimen_s = 0x7f060089;

    public static int	dimen_s0 = 0x7f060379;

    public static int	dimen_t = 0x7f06008c;

    public static int	dimen_t0 = 0x7f06037a;

    public static int	dimen_u = 0x7f06008d;

    public static int	dimen_u0 = 0x7f06037b;

    public static int	dimen_v = 0x7f0600a2;

    public static int	dimen_v0 = 0x7f06037c;

    public static int	dimen_w = 0x7f0600a3;

    public static int	dimen_w0 = 0x7f06037d;

    public static int	dimen_x = 0x7f0600a9;

    public static int	dimen_x0 = 0x7f06037e;

    public static int	dimen_y = 0x7f0600ac;

    public static int	dimen_y0 = 0x7f06037f;

    public static int	dimen_z = 0x7f0600af;

    public static int	dimen_z0 = 0x7f060380;
  }

  /**
   * Holds a single field, so there is no order or range within it to keep. Its upper half, 0x7f0e,
   * appears in no other group.
   */
  public static final class MenuIds {
    private MenuIds() {}

    /**
     * 0x7f0e0014 is 2131623956 in decimal.
     */
    public static int	menu_a = 0x7f0e0014;
  }

  /**
   * Four consecutive values, attr_a to attr_d, at 0x7f010032 to 0x7f010035. attr_d minus attr_a is
   * 3, one step per name.
   */
  public static final class AttrIds {
    private AttrIds() {}

    public static int	attr_a = 0x7f010032;

    public static int	attr_b = 0x7f010033;

    public static int	attr_c = 0x7f010034;

    public static int	attr_d = 0x7f010035;
  }

  /**
   * Nine consecutive values, color_a (0x7f04044e) to color_i (0x7f040456). The same nine numbers,
   * in the same order, form StyleableIds.styleable_a.
   */
  public static final class ColorIds {
    private ColorIds() {}

    /**
     * styleable_a holds copies of these literals rather than references to the fields. Assigning a
     * new value to color_a at run time leaves styleable_a[0] at 0x7f04044e, so the two lists have
     * to be kept in step by hand when either is edited.
     */
    public static int	color_a = 0x7f04044e;

    public static int	color_b = 0x7f04044f;

    public static int	color_c = 0x7f040450;

    public static int	color_d = 0x7f040451;

    public static int	color_e = 0x7f040452;

    public static int	color_f = 0x7f040453;

    public static int	color_g = 0x7f040454;

    public static int	color_h = 0x7f040455;

    /**
     * color_i (0x456) minus color_a (0x44e) is 8, which equals styleable_j, the highest index.
     * Inserting a value in the middle of either list would shift the positions that styleable_b to
     * styleable_j stand for.
     */
    public static int	color_i = 0x7f040456;
  }

  /**
   * Values start with 0x7f14, from style_a at 0x7f14000c to style_Y at 0x7f1404f2; there is no
   * style_Z. Along a..z and then A..Y the numbers only rise, with wide gaps between some
   * neighbours.
   */
  public static final class StyleIds {
    private StyleIds() {}

    public static int	style_A = 0x7f140173;

    public static int	style_B = 0x7f140185;

    public static int	style_C = 0x7f1401a5;

    public static int	style_D = 0x7f1401b7;

    public static int	style_E = 0x7f1401b8;

    public static int	style_F = 0x7f1401bc;

    public static int	style_G = 0x7f1401bd;

    public static int	style_H = 0x7f1401be;

    /**
     * style_H is 0x1be and style_I is 0x27e, 192 higher. style_J then jumps a further 224 to
     * 0x35e.
     */
    public static int	style_I = 0x7f14027e;

    /**
     * style_J to style_Q step by one over 0x35e to 0x365, eight names with a difference of 7.
     */
    public static int	style_J = 0x7f14035e;

    public static int	style_K = 0x7f14035f;

    public static int	style_L = 0x7f140360;

    public static int	style_M = 0x7f140361;

    public static int	style_N = 0x7f140362;

    public static int	style_O = 0x7f140363;

    public static int	style_P = 0x7f140364;

    public static int	style_Q = 0x7f140365;

    /**
     * style_R to style_X step by one over 0x4e7 to 0x4ed. style_Y, at 0x4f2, ends the class five
     * further on.
     */
    public static int	style_R = 0x7f1404e7;

    public static int	style_S = 0x7f1404e8;

    public static int	style_T = 0x7f1404e9;

    public static int	style_U = 0x7f1404ea;

    public static int	style_V = 0x7f1404eb;

    public static int	style_W = 0x7f1404ec;

    public static int	style_X = 0x7f1404ed;

    public static int	style_Y = 0x7f1404f2;

    /**
     * This is the smallest StyleIds value, 0x0c. style_b through style_g then run from 0x1e to
     * 0x23 without a gap, six names over a difference of 5.
     */
    public static int	style_a = 0x7f14000c;

    public static int	style_b = 0x7f14001e;

    public static int	style_c = 0x7f14001f;

    public static int	style_d = 0x7f140020;

    public static int	style_e = 0x7f140021;

    public static int	style_f = 0x7f140022;

    public static int	style_g = 0x7f140023;

    public static int	style_h = 0x7f140141;

    public static int	style_i = 0x7f140145;

    public static int	style_j = 0x7f140146;

    public static int	style_k = 0x7f140147;

    public static int	style_l = 0x7f140149;

    public static int	style_m = 0x7f14014a;

    public static int	style_n = 0x7f14014e;

    public static int	style_o = 0x7f14014f;

    public static int	style_p = 0x7f140150;

    public static int	style_q = 0x7f140152;

    public static int	style_r = 0x7f140153;

    public static int	style_s = 0x7f140154;

    public static int	style_t = 0x7f140155;

    public static int	style_u = 0x7f14016b;

    public static int	style_v = 0x7f14016c;

    public static int	style_w = 0x7f14016d;

    /**
     * style_x, style_y, style_z and style_A are 0x170 to 0x173 in a row, another place where the
     * lowercase names run straight into the uppercase ones.
     */
    public static int	style_x = 0x7f140170;

    public static int	style_y = 0x7f140171;

    public static int	style_z = 0x7f140172;
  }

  /**
   * Pairs one int array with nine int positions into it. styleable_b to styleable_j are the
   * literals 0 to 8, and the array has exactly nine elements, so each position is a valid index
   * and 9 would not be.
   */
  public static final class StyleableIds {
    private StyleableIds() {}

    /**
     * The nine elements equal color_a through color_i, in order. The field is not final and Java
     * arrays are mutable, so both the reference and any element can be replaced. Every reader
     * shares this one array object, so a change to an element is visible to all code holding it.
     */
    public static int[] styleable_a = {0x7f04044e, 0x7f04044f, 0x7f040450, 0x7f040451, 0x7f040452,
            0x7f040453, 0x7f040454, 0x7f040455, 0x7f040456};

    /**
     * Index 0: styleable_a[styleable_b] reads 0x7f04044e, the value of color_a.
     */
    public static int	styleable_b = 0;

    public static int	styleable_c = 1;

    /**
     * Index 2: styleable_a[2] is 0x7f040450, equal to color_c. Each position field here lines up
     * with the ColorIds letter one before it (b with a, c with b, d with c).
     */
    public static int	styleable_d = 2;

    public static int	styleable_e = 3;

    public static int	styleable_f = 4;

    public static int	styleable_g = 5;

    public static int	styleable_h = 6;

    public static int	styleable_i = 7;

    /**
     * Index 8 is the last valid one: styleable_a[8] is 0x7f040456 (color_i). Any index of 9 or
     * more, or below 0, throws ArrayIndexOutOfBoundsException.
     */
    public static int	styleable_j = 8;
  }

}
