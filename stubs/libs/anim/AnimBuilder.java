// Stand-in for the maker's enter-animation library (not served): makes the Anim of a type for an
// EnterAnimLayout.
package anim;

import com.zaldelia.enteranimation.EnterAnimLayout;

public class AnimBuilder {
    /** The names say the reveal: blinds, wipe, box, steps, diamond, wheel, split, cut-in,
     *  checkerboard, fan, cross, random lines, dissolve, circle. */
    public enum AnimType {
        BaiYeChuang, CaChu, HeZhuang, JieTi, LingXing, LunZi, PiLie, QieRu, QiPan, ShanXingZhanKai,
        ShiZiXingKuoZhan, SuiJiXianTiao, XiangNeiRongJie, YuanXingKuoZhan
    }

    public static Anim build(AnimType type, EnterAnimLayout view) {
        return new Anim(type, view);
    }
}
