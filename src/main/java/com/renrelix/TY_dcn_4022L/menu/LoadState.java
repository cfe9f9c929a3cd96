package com.renrelix.TY_dcn_4022L.menu;

/**
 * The text shown over the progress bar while a room's parts download (roomLoadState 1).
 */
class LoadState {
    static String message;
}
