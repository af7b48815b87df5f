/*
 * Holds int compile-time constants arranged as lettered groups in two sets. Each group has a base
 * value plus suffixed variants 0 and 1, and only lower groups A to Q add a variant 2. Each column
 * of that table occupies its own range of values. The ranges rise without overlap in this order:
 * lower base, upper base, lower 0, upper 0, lower 1, upper 1, lower 2. So every value is distinct,
 * and because javac inlines each one, readers keep old numbers until they are recompiled.
 */
package com.garneria.lib.core;

/**
 * Resource id constants.
 */
public final class ResourceIds {

    // UPPER SET
    public static final int resA = 2131230822;
    /**
     * Upper variant 0 values climb strictly from 2131230961 here to 2131231019 at resZ0, all above
     * the lower variant 0 maximum of 2131230954 and below the lower variant 1 minimum of
     * 2131231020.
     */
    public static final int resA0 = 2131230961;
    /**
     * Upper variant 1 values span 2131231104 to 2131231195, between the lower variant 1 and
     * variant 2 ranges; unlike the other columns they are not ordered by letter, as resF1 below
     * shows.
     */
    public static final int resA1 = 2131231108;

    /**
     * Each upper base is one step up the same strictly rising sequence that starts at resA,
     * 2131230822, and ends at resZ, 2131230884.
     */
    public static final int resB = 2131230823;
    public static final int resB0 = 2131230966;
    public static final int resB1 = 2131231112;

    public static final int resC = 2131230825;
    public static final int resC0 = 2131230968;
    public static final int resC1 = 2131231113;

    public static final int resD = 2131230826;
    public static final int resD0 = 2131230970;
    public static final int resD1 = 2131231116;

    public static final int resE = 2131230827;
    public static final int resE0 = 2131230972;
    public static final int resE1 = 2131231120;

    /**
     * resF sits 15 above resE (2131230827 to 2131230842), so base values increase but are not
     * consecutive.
     */
    public static final int resF = 2131230842;
    public static final int resF0 = 2131230973;
    /**
     * resF1, 2131231104, is the smallest upper variant 1 and lies below resE1 at 2131231120, so
     * sorting these by value does not reproduce letter order.
     */
    public static final int resF1 = 2131231104;

    public static final int resG = 2131230844;
    public static final int resG0 = 2131230974;
    public static final int resG1 = 2131231121;

    public static final int resH = 2131230845;
    public static final int resH0 = 2131230981;
    public static final int resH1 = 2131231126;

    public static final int resI = 2131230846;
    public static final int resI0 = 2131230990;
    public static final int resI1 = 2131231129;

    public static final int resJ = 2131230851;
    public static final int resJ0 = 2131230991;
    public static final int resJ1 = 2131231130;

    public static final int resK = 2131230852;
    public static final int resK0 = 2131230992;
    public static final int resK1 = 2131231132;

    public static final int resL = 2131230856;
    public static final int resL0 = 2131230993;
    public static final int resL1 = 2131231134;

    public static final int resM = 2131230857;
    public static final int resM0 = 2131230994;
    public static final int resM1 = 2131231139;

    public static final int resN = 2131230859;
    public static final int resN0 = 2131230995;
    public static final int resN1 = 2131231140;

    /**
     * resO0 steps from 2131230995 at resN0 to 2131231000, so variant 0 values also skip numbers
     * between groups.
     */
    public static final int resO = 2131230862;
    public static final int resO0 = 2131231000;
    public static final int resO1 = 2131231141;

    public static final int resP = 2131230864;
    public static final int resP0 = 2131231001;
    public static final int resP1 = 2131231148;

    public static final int resQ = 2131230865;
    public static final int resQ0 = 2131231002;
    public static final int resQ1 = 2131231150;

    public static final int resR = 2131230866;
    public static final int resR0 = 2131231003;
    public static final int resR1 = 2131231159;

    public static final int resS = 2131230867;
    public static final int resS0 = 2131231004;
    public static final int resS1 = 2131231167;

    public static final int resT = 2131230870;
    public static final int resT0 = 2131231005;
    public static final int resT1 = 2131231169;

    public static final int resU = 2131230874;
    public static final int resU0 = 2131231006;
    public static final int resU1 = 2131231179;

    public static final int resV = 2131230875;
    public static final int resV0 = 2131231007;
    public static final int resV1 = 2131231180;

    public static final int resW = 2131230877;
    public static final int resW0 = 2131231010;
    public static final int resW1 = 2131231188;

    public static final int resX = 2131230878;
    public static final int resX0 = 2131231013;
    public static final int resX1 = 2131231189;

    public static final int resY = 2131230879;
    public static final int resY0 = 2131231018;
    public static final int resY1 = 2131231194;

    /**
     * resZ, resZ0 and resZ1 hold the maximum of each upper column: 2131230884, 2131231019 and
     * 2131231195.
     */
    public static final int resZ = 2131230884;
    public static final int resZ0 = 2131231019;
    public static final int resZ1 = 2131231195;

    // LOWER SET
    public static final int resLowerA = 2131230768;
    /**
     * Lower variant 0 values rise strictly from 2131230885, one above upper resZ, to 2131230954 at
     * resLowerZ0.
     */
    public static final int resLowerA0 = 2131230885;
    /**
     * Lower variant 1 starts at 2131231020, one above resZ0, and climbs to 2131231103, one below
     * resF1.
     */
    public static final int resLowerA1 = 2131231020;
    /**
     * Variant 2 exists only in groups A to Q; its values run from 2131231197 to 2131231233, above
     * every other column.
     */
    public static final int resLowerA2 = 2131231197;

    /**
     * Lower bases rise strictly from resLowerA at 2131230768 to resLowerZ at 2131230821, staying
     * below every upper base.
     */
    public static final int resLowerB = 2131230772;
    public static final int resLowerB0 = 2131230886;
    public static final int resLowerB1 = 2131231027;
    public static final int resLowerB2 = 2131231201;

    public static final int resLowerC = 2131230779;
    public static final int resLowerC0 = 2131230887;
    public static final int resLowerC1 = 2131231030;
    public static final int resLowerC2 = 2131231204;

    public static final int resLowerD = 2131230780;
    public static final int resLowerD0 = 2131230892;
    public static final int resLowerD1 = 2131231034;
    public static final int resLowerD2 = 2131231205;

    public static final int resLowerE = 2131230781;
    public static final int resLowerE0 = 2131230902;
    public static final int resLowerE1 = 2131231035;
    public static final int resLowerE2 = 2131231206;

    public static final int resLowerF = 2131230782;
    public static final int resLowerF0 = 2131230903;
    public static final int resLowerF1 = 2131231037;
    public static final int resLowerF2 = 2131231208;

    public static final int resLowerG = 2131230786;
    public static final int resLowerG0 = 2131230904;
    public static final int resLowerG1 = 2131231046;
    public static final int resLowerG2 = 2131231215;

    public static final int resLowerH = 2131230787;
    public static final int resLowerH0 = 2131230906;
    public static final int resLowerH1 = 2131231048;
    public static final int resLowerH2 = 2131231219;

    public static final int resLowerI = 2131230789;
    public static final int resLowerI0 = 2131230907;
    public static final int resLowerI1 = 2131231049;
    public static final int resLowerI2 = 2131231220;

    public static final int resLowerJ = 2131230790;
    public static final int resLowerJ0 = 2131230908;
    public static final int resLowerJ1 = 2131231055;
    public static final int resLowerJ2 = 2131231222;

    public static final int resLowerK = 2131230791;
    public static final int resLowerK0 = 2131230913;
    public static final int resLowerK1 = 2131231056;
    public static final int resLowerK2 = 2131231223;

    public static final int resLowerL = 2131230799;
    public static final int resLowerL0 = 2131230914;
    public static final int resLowerL1 = 2131231059;
    public static final int resLowerL2 = 2131231227;

    public static final int resLowerM = 2131230800;
    public static final int resLowerM0 = 2131230915;
    public static final int resLowerM1 = 2131231061;
    /**
     * Variant 2 values from 2131231229 here through 2131231233 at resLowerQ2 are consecutive, one
     * per group.
     */
    public static final int resLowerM2 = 2131231229;

    public static final int resLowerN = 2131230803;
    public static final int resLowerN0 = 2131230928;
    public static final int resLowerN1 = 2131231062;
    public static final int resLowerN2 = 2131231230;

    public static final int resLowerO = 2131230809;
    public static final int resLowerO0 = 2131230929;
    public static final int resLowerO1 = 2131231063;
    public static final int resLowerO2 = 2131231231;

    public static final int resLowerP = 2131230810;
    public static final int resLowerP0 = 2131230930;
    public static final int resLowerP1 = 2131231064;
    public static final int resLowerP2 = 2131231232;

    public static final int resLowerQ = 2131230811;
    public static final int resLowerQ0 = 2131230940;
    public static final int resLowerQ1 = 2131231068;
    public static final int resLowerQ2 = 2131231233;

    /**
     * Groups R to Z end at variant 1; no resLowerR2 through resLowerZ2 name is declared here.
     */
    public static final int resLowerR = 2131230813;
    public static final int resLowerR0 = 2131230941;
    public static final int resLowerR1 = 2131231071;

    /**
     * Lower bases from resLowerR (2131230813) to resLowerZ (2131230821) are consecutive, and resA
     * follows at 2131230822.
     */
    public static final int resLowerS = 2131230814;
    public static final int resLowerS0 = 2131230943;
    public static final int resLowerS1 = 2131231084;

    public static final int resLowerT = 2131230815;
    public static final int resLowerT0 = 2131230946;
    public static final int resLowerT1 = 2131231085;

    public static final int resLowerU = 2131230816;
    public static final int resLowerU0 = 2131230947;
    public static final int resLowerU1 = 2131231086;

    public static final int resLowerV = 2131230817;
    public static final int resLowerV0 = 2131230948;
    public static final int resLowerV1 = 2131231087;

    public static final int resLowerW = 2131230818;
    public static final int resLowerW0 = 2131230949;
    public static final int resLowerW1 = 2131231088;

    public static final int resLowerX = 2131230819;
    public static final int resLowerX0 = 2131230950;
    public static final int resLowerX1 = 2131231092;

    public static final int resLowerY = 2131230820;
    public static final int resLowerY0 = 2131230951;
    public static final int resLowerY1 = 2131231093;

    /**
     * resLowerZ and resLowerZ0 cap the lower base and variant 0 columns; resLowerZ0 at 2131230954
     * still sits below resA0 at 2131230961.
     */
    public static final int resLowerZ = 2131230821;
    public static final int resLowerZ0 = 2131230954;
    /**
     * resLowerZ1, 2131231103, is the largest lower variant 1 value; the upper variant 1 range
     * begins just above it at resF1.
     */
    public static final int resLowerZ1 = 2131231103;

}
