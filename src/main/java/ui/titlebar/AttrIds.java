/*
 * Pairs one int array, TitleBar, with 81 int constants that are positions into it, so an entry is
 * reached as TitleBar[constant]. The array holds 81 entries in ascending numeric order, and the
 * constants run from 0 through 80 with no gaps or repeats, one per entry. After index 0, the
 * constant names follow the alphabetical order of their suffixes. Nothing here is computed; the
 * class is pure data.
 */
package ui.titlebar;

/**
 * 标题栏的 styleable 属性 id 及其下标
 */
public final class AttrIds {


    /**
     * Entries stay in ascending order, and adding or removing one shifts the position of every
     * entry after it, so every TitleBar_ constant from that point on would have to be renumbered
     * to keep selecting the same value. The length of 81 equals the number of index constants
     * below.
     */
    public static final int[] TitleBar = {
            16842964, 2130968667, 2130968741,
            2130968754, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211,
            2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217,
            2130969218, 2130969219, 2130969220,
            2130969225, 2130969227, 2130969229,
            2130969428, 2130969429, 2130969430,
            2130969431, 2130969432, 2130969433,
            2130969434, 2130969435, 2130969436,
            2130969437, 2130969438, 2130969439,
            2130969440, 2130969441, 2130969442,
            2130969443, 2130969444, 2130969463,
            2130969660, 2130969661, 2130969662,
            2130969663, 2130969664, 2130969665,
            2130969666, 2130969667, 2130969668,
            2130969669, 2130969670, 2130969671,
            2130969672, 2130969673, 2130969674,
            2130969675, 2130969676, 2130969677,
            2130969678, 2130969679, 2130969680,
            2130969681, 2130969682, 2130969683,
            2130969684, 2130969685, 2130969686,
            2130969790, 2130969793, 2130969795,
            2130969796, 2130969797, 2130969798,
            2130969799, 2130969800, 2130969801,
            2130969802, 2130969803, 2130969810,
            2130969811, 2130969812, 2130969816
    };

    /**
     * Position 0 selects the first and smallest entry; this is the only constant whose name
     * carries the android_ prefix, and it sits ahead of the alphabetical run that starts at index
     * 1.
     */
    public static final int TitleBar_android_background = 0;

    public static final int TitleBar_barStyle = 1;

    public static final int TitleBar_centerGravity = 2;

    public static final int TitleBar_childVerticalPadding = 3;

    public static final int TitleBar_leftBackground = 4;

    public static final int TitleBar_leftForeground = 5;

    public static final int TitleBar_leftHorizontalPadding = 6;

    public static final int TitleBar_leftIcon = 7;

    public static final int TitleBar_leftIconGravity = 8;

    public static final int TitleBar_leftIconHeight = 9;

    public static final int TitleBar_leftIconPadding = 10;

    public static final int TitleBar_leftIconTint = 11;

    public static final int TitleBar_leftIconWidth = 12;

    public static final int TitleBar_leftTitle = 13;

    public static final int TitleBar_leftTitleColor = 14;

    public static final int TitleBar_leftTitleOverflowMode = 15;

    public static final int TitleBar_leftTitleSize = 16;

    public static final int TitleBar_leftTitleStyle = 17;

    /**
     * Positions 18 to 20 hold the three line settings, which fall by alphabetical order between
     * the left group ending at 17 and the right group starting at 21.
     */
    public static final int TitleBar_lineDrawable = 18;

    public static final int TitleBar_lineSize = 19;

    public static final int TitleBar_lineVisible = 20;

    public static final int TitleBar_rightBackground = 21;

    public static final int TitleBar_rightForeground = 22;

    public static final int TitleBar_rightGravity = 23;

    public static final int TitleBar_rightHorizontalPadding = 24;

    public static final int TitleBar_rightIcon = 25;

    public static final int TitleBar_rightIconGravity = 26;

    public static final int TitleBar_rightIconHeight = 27;

    public static final int TitleBar_rightIconPadding = 28;

    public static final int TitleBar_rightIconTint = 29;

    public static final int TitleBar_rightIconWidth = 30;

    public static final int TitleBar_rightTitle = 31;

    public static final int TitleBar_rightTitleColor = 32;

    public static final int TitleBar_rightTitleId = 33;

    public static final int TitleBar_rightTitleOverflowMode = 34;

    public static final int TitleBar_rightTitleSize = 35;

    public static final int TitleBar_rightTitleStyle = 36;

    public static final int TitleBar_rightTransitionName = 37;

    /**
     * The sbu spelling sorts ahead of every sub name, so this constant takes 38 and the subRight
     * run begins at 39.
     */
    public static final int TitleBar_sbuTitleIconGravity = 38;

    public static final int TitleBar_subRightGravity = 39;

    public static final int TitleBar_subRightHorizontalPadding = 40;

    public static final int TitleBar_subRightIcon = 41;

    public static final int TitleBar_subRightIconGravity = 42;

    public static final int TitleBar_subRightIconHeight = 43;

    public static final int TitleBar_subRightIconPadding = 44;

    public static final int TitleBar_subRightIconTint = 45;

    public static final int TitleBar_subRightIconWidth = 46;

    public static final int TitleBar_subRightTitle = 47;

    public static final int TitleBar_subRightTitleColor = 48;

    public static final int TitleBar_subRightTitleOverflowMode = 49;

    public static final int TitleBar_subRightTitleSize = 50;

    public static final int TitleBar_subRightTitleStyle = 51;

    public static final int TitleBar_subRightTransitionName = 52;

    /**
     * The subTitle names fill 53 to 65, directly after the subRight run that ends at 52.
     */
    public static final int TitleBar_subTitle = 53;

    public static final int TitleBar_subTitleColor = 54;

    public static final int TitleBar_subTitleGravity = 55;

    public static final int TitleBar_subTitleHorizontalPadding = 56;

    public static final int TitleBar_subTitleIcon = 57;

    public static final int TitleBar_subTitleIconHeight = 58;

    public static final int TitleBar_subTitleIconPadding = 59;

    public static final int TitleBar_subTitleIconTint = 60;

    public static final int TitleBar_subTitleIconWidth = 61;

    public static final int TitleBar_subTitleOverflowMode = 62;

    public static final int TitleBar_subTitleSize = 63;

    public static final int TitleBar_subTitleStyle = 64;

    public static final int TitleBar_subTitleTransitionName = 65;

    /**
     * The plain title names take the last fifteen positions, 66 to 80; for example, TitleBar_title
     * = 66 selects the 67th entry of the array.
     */
    public static final int TitleBar_title = 66;

    public static final int TitleBar_titleColor = 67;

    public static final int TitleBar_titleGravity = 68;

    public static final int TitleBar_titleHorizontalPadding = 69;

    public static final int TitleBar_titleIcon = 70;

    public static final int TitleBar_titleIconGravity = 71;

    public static final int TitleBar_titleIconHeight = 72;

    public static final int TitleBar_titleIconPadding = 73;

    public static final int TitleBar_titleIconTint = 74;

    public static final int TitleBar_titleIconWidth = 75;

    public static final int TitleBar_titleId = 76;

    public static final int TitleBar_titleOverflowMode = 77;

    public static final int TitleBar_titleSize = 78;

    public static final int TitleBar_titleStyle = 79;

    /**
     * At 80, this is the highest index, one less than the array length of 81, so it selects the
     * last entry.
     */
    public static final int TitleBar_titleTransitionName = 80;

}
