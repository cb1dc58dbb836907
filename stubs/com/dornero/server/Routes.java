package com.dornero.server;

/**
 * The route groups of the server stand-in, one line each. .gitattributes merges this file by
 * union, so each area adds its line without touching another's.
 */
final class Routes {
    static void registerAll(PlatformServer server) {
        CoreRoutes.register(server);
        TpRoutes.register(server);
        LoginRoutes.register(server);
        SocialRoutes.register(server);
        PaymentRoutes.register(server);
        AccountRoutes.register(server);
        PayChannelRoutes.register(server);
        ServiceRoutes.register(server);
        SettingsRoutes.register(server);
    }
}
