package com.dornero.server;

/** The route groups of the server stand-in, one line each. */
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
