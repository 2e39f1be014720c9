/*
 * Single-bit int masks meant to be combined with bitwise OR; for example BIT_0 | BIT_4 is 0x11.
 */
package xml.parser.constants;

public interface ParserFlags {
    /**
     * BIT_n equals 1 << n; bits 6, 7, 15 and 20 have no constant.
     */
    int BIT_0 = 0x01;
    int BIT_1 = 0x02;
    int BIT_2 = 0x04;
    int BIT_3 = 0x08;
    int BIT_4 = 0x10;
    int BIT_5 = 0x20;
    int BIT_8 = 0x100;
    int BIT_9 = 0x200;
    int BIT_10 = 0x400;
    int BIT_11 = 0x800;
    int BIT_12 = 0x1000;
    int BIT_13 = 0x2000;
    int BIT_14 = 0x4000;
    int BIT_16 = 0x10000;
    int BIT_17 = 0x20000;
    int BIT_18 = 0x40000;
    int BIT_19 = 0x80000;
    int BIT_21 = 0x200000;
    int BIT_22 = 0x400000;
    int BIT_23 = 0x800000;
    int BIT_24 = 0x1000000;
    int BIT_25 = 0x2000000;
}
