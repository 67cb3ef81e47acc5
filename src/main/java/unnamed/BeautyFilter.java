package unnamed;

/**
 * The camera's beauty filters, by index in the settings (0 is none).
 */
public enum BeautyFilter {
    NONE,
    wm_biaozhun,
    wm_yinghong,
    wm_yunshang,
    wm_chunzhen,
    wm_bailan,
    wm_yuanqi,
    wm_chaotuo,
    wm_xiangfen,
    wm_meibai,
    wm_langman,
    wm_qingxin,
    wm_weimei,
    wm_fennen,
    wm_huaijiu,
    wm_landiao,
    wm_qingliang,
    wm_rixi
}
