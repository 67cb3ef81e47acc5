// Stand-in for the camera filter library's filter types (GL beauty filters); the stand-in
// publishers keep the choice but send the camera's frames unfiltered.
package unnamed;

public enum BeautyFilter {
    NONE, wm_biaozhun, wm_yinghong, wm_yunshang, wm_chunzhen, wm_bailan, wm_yuanqi, wm_chaotuo, wm_xiangfen,
    wm_meibai, wm_langman, wm_qingxin, wm_weimei, wm_fennen, wm_huaijiu, wm_landiao, wm_qingliang, wm_rixi
}
