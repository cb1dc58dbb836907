package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The server stand-in's TP download paths (DownloadTask): base.ini, whose [info] size is the length
 * of the package file, and that file (table "gamesafe": file name to content).
 */
final class TpRoutes {
    static final String DIR = "gamesafe/mobile/app/android/";

    static void register(PlatformServer server) {
        final Map<String, Object> files = server.table("gamesafe");
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            content.append("package line ").append(i).append('\n');
        }
        files.put("package.dat", content.toString());
        server.route(DIR + "base.ini",
                r -> Answer.raw("[info]\nsize=" + ((String) files.get("package.dat")).getBytes(StandardCharsets.UTF_8).length + "\n"));
        server.route(DIR + "package.dat", r -> Answer.raw(files.get("package.dat")));
    }
}
