/*
 * Response data describing a game: ids, names, bundle id, icon, release date, description and
 * player count.
 */
package com.dornero.android.joint.bean;

import com.s1.lib.internal.ResponseData;

public class Game extends ResponseData {
    public String id;

    public String name;

    public String abbreviated_name;

    public String bundle_id;

    public String icon_url;

    public long release_date;

    public String description;

    public int player_count;
}
