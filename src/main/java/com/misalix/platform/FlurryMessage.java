/*
 * Builds analytics messages as event, key and value string triples, with constants naming the
 * event categories, keys and values. The create methods return a new instance on each call. The
 * make, make2, level, p2p and charge paths all overwrite and return one shared static instance, so
 * a caller must use the result before the next such call replaces its fields.
 */
package com.misalix.platform;

public class FlurryMessage {
    // events
    public static final String E_P2P = "P2P";
    public static final String E_LEVEL = "MISSION";
    public static final String E_LAVA_LEVEL = "LAVA_LEVEL";
    public static final String E_FAST_LEVEL = "FAST_LEVEL";
    public static final String E_FLAPPY_LEVEL = "FLAPPY_LEVEL";
    public static final String E_CHARGE = "SHOP";
    public static final String E_MISC = "EXTRA"; // other event

    // level msg
    public static final String L_ENTER = "ENTER";
    public static final String L_FAIL = "FAIL";
    public static final String L_SUCCESS = "SUCCESS";
    public static final String L_REVIVE = "REVIVE";
    public static final String L_EXIT = "EXIT";

    public static final String E_VIEW = "VIEW";
    public static final String k_video_ad = "unity_ads";
    public static final String k_ad = "show_full_ad";
    public static final String k_more = "show_more";
    public static final String k_play_mode = "play_mode";
    public static final String k_upgrade = "upgrade_";
    public static final String k_unlock = "unlock_spinner";
    public static final String k_charge_click = "charge_click";
    public static final String k_charge_success = "charge_success";
    public static final String k_level_spinner = "spinner";
    public static final String k_level_start = "level_start";

    public static final String v_play_mode_p2p = "p2p";
    public static final String v_play_mode_timed = "timed";
    public static final String v_play_mode_toss = "toss";
    public static final String v_play_mode_freeSpin = "freeSpin";
    public static final String v_play_mode_climb_level = "climb_level";
    public static final String v_play_mode_timed_level = "timed_level";
    public static final String v_play_mode_flappy_level = "flappy_level";
    // P2P keys
    public static final String p2p_k_result = "m_";
    public static final String p2p_k_req_fee = "req_fee";
    public static final String p2p_req_spinner_id = "spinner_id";
    // P2P values
    public static final String p2p_v_result_win = "win";
    public static final String p2p_v_result_draw = "draw";
    public static final String p2p_v_result_lose = "lose";
    public static final String p2p_v_player_win = "player_win";
    public static final String p2p_v_player_lose = "player_lose";
    public static final String p2p_v_player_draw = "player_draw";
    public String event;
    public String key;
    public String val;

    /**
     * Fills the value with "ok" and returns a fresh instance, so the result is not affected by
     * later calls.
     */
    public static FlurryMessage create2(String e, String k) {
        return create(e, k, "ok");
    }

    public static FlurryMessage create(String event, String key, String val) {
        FlurryMessage msg = new FlurryMessage();
        msg.event = event;
        msg.key = key;
        msg.val = val;
        return msg;
    }

    /**
     * The one mutable instance behind make, make2, level, p2p, charge and buyBackground; every
     * reference they return points here, so each call also changes messages returned earlier.
     */
    private static final FlurryMessage msg = new FlurryMessage();

    public static FlurryMessage make(String event, String key, String val) {
        msg.event = event;
        msg.key = key;
        msg.val = val;
        return msg;
    }

    /**
     * Same "ok" default as create2, but on the shared instance.
     */
    public static FlurryMessage make2(String event, String key) {
        return make(event, key, "ok");
    }

    /**
     * For example, level(L_FAIL, 3) gives event "MISSION", key "FAIL" and value "lv_3".
     */
    public static FlurryMessage level(String levelEvent, int id) {
        msg.event = E_LEVEL;
        msg.key = levelEvent;
        msg.val = "lv_" + id;
        return msg;
    }

    /**
     * Sets only the event; key and val keep whatever the previous shared-instance call left, so a
     * caller has to set them afterwards.
     */
    public static FlurryMessage p2p() {
        msg.event = E_P2P;
        return msg;
    }

    public static FlurryMessage p2p(String k, String val) {
        msg.event = E_P2P;
        msg.key = k;
        msg.val = val;
        return msg;
    }

    /**
     * For example, buyBackground(2) goes through charge and make to give event "SHOP", key
     * "buy_background" and value "bg_2" on the shared instance.
     */
    public static FlurryMessage buyBackground(int background) {

        return charge("buy_background", "bg_" + background);
    }

    public static FlurryMessage charge(String k, String v) {
        return make(E_CHARGE, k, v);
    }
}
