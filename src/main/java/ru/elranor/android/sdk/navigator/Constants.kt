package ru.elranor.android.sdk.navigator

public object Constants {

    /** What the user did with the price list of a station paid after fuelling (Event.PostpayPriceList). */
    enum class PriceList { Show }

    /**
     * Analytics event names. rawValue is the string actually reported, so renaming a constant is
     * harmless but changing rawValue changes the reported event. Every value carries the
     * "gas-stations." prefix.
     */
    enum class Event(val rawValue: String) {
        SelectColumn("gas-stations.select_column"),
        SelectCost("gas-stations.select_cost"),
        SelectPayment("gas-stations.select_payment"),
        AuthRequest("gas-stations.auth_request"),
        AuthRequestManually("gas-stations.auth_request_manually"),
        AuthPhoneBindRequest("gas-stations.auth_phone_bind_request"),
        AuthSuccess("gas-stations.auth_success"),
        AuthFailed("gas-stations.auth_failed"),
        AddCard("gas-stations.add_card"),
        RetryOrder("gas-stations.retry_order"),
        Fuel("gas-stations.fuel"),
        RestoreOrder("gas-stations.restore_order"),
        RestoreOrders("gas-stations.restore_orders"),
        TermsAccept("gas-stations.terms_accept"),
        OrderSuccess("gas-stations.order_success"),
        OrderFueling("gas-stations.order_fueling"),
        OrderError("gas-stations.order_error"),
        OrderClose("gas-stations.order_close"),
        TaximeterOpen("gas-stations.taximeter_open"),
        RouteOnApp("gas-stations.route_on_app"),
        CardOpened("gas-stations.card_opened"),
        MapUpdate("gas-stations.map_update"),
        MiniBanner("gas-stations.mini_banner"),
        Theme("gas-stations.theme"),
        Discount("gas-stations.discount"),
        LoyaltyCards("gas-stations.loyalty_cards"),
        Promo("gas-stations.promo"),
        PromoCode("gas-stations.promo_code"),
        RequestLocationDialog("gas-stations.request_location_dialog"),
        Eats("gas-stations.eats"),
        Cars("gas-stations.cars"),
        Insurance("gas-stations.insurance"),
        Xiva("gas-stations.xiva"),
        Search("gas-stations.search"),
        Vote("gas-stations.vote"),
        RadarContains("gas-stations.radar_contains"),
        RadarLeave("gas-stations.radar_leave"),
        Preorder("gas-stations.preorder"),
        PostpayPriceList("gas-stations.postpay_pricelist"),
        FullTank("gas-stations.fulltank"),
        OrderPlaceholder("gas-stations.order_placeholder"),
        /**
         * Uses hyphens instead of underscores. Values are compared as exact strings, so keep
         * separators and case as they are.
         */
        OpenedFeatures("gas-stations.opened-features"),
        /**
         * Keep this rawValue exactly as written, including its uppercase part.
         */
        MapsProduct1518("gas-stations.MAPSPRODUCT-1518"),
        Filter("gas-stations.filter"),
        Refuller("gas-stations.refueller"),
        BusinessAccount("gas-stations.business-account"),
        Menu("gas-stations.menu"),
        NewFlow("gas-stations.new_flow"),
        Tips("gas-stations.tips"),
        /**
         * The constant name and its string differ ("checkout"), so search for the rawValue when
         * tracing the event.
         */
        PaymentCheckout("gas-stations.checkout"),
        SbpPayment("gas-stations.sbp_payment"),
        MapPrices("gas-stations.map_prices"),
        YandexBank("gas-stations.yandex_bank"),
        StationsClusterScreen("gas-stations.stations_cluster"),
        SideMenu("gas-stations.side_menu"),
        TaxiHome("gas-stations.taxi_home"),
        /**
         * Reported as "custom_push", not as anything derived from the constant name.
         */
        DeferredTipsPush("gas-stations.custom_push"),
        LongDistance("gas-stations.long_distance_window"),
        ServiceFeeInfo("gas-stations.service_fee_info"),
        FirstServiceFee("gas-stations.first_service_fee"),
        FuelNotification("gas-stations.fuel_notification"),
        SbpGoToBank("gas-stations.sbp_go_to_bank"),
        /**
         * The constant name and its string differ: the reported value is "tap_on_pin".
         */
        StationPinTap("gas-stations.tap_on_pin"),
        RefuelButtonTap("gas-stations.tap_on_refuel"),
        MapObject("gas-stations.map_3d_object"),
        IntroScreen("gas-stations.intro_screens"),
        DeeplinkProcess("gas-stations.deeplink_process"),
        DeferredDeeplink("gas-stations.deferred_deeplink"),
        SoundButtonClick("gas-stations.sound_button")
    }

    /**
     * Keys of the parameter map sent with an event. For example, setDarkTheme sends
     * Change.rawValue to "dark", giving "change" -> "dark".
     */
    /** The answers of the long-distance payment question. */
    enum class LongDistanceEvent(val rawValue: String) {
        Close("long_distance_close"),
        RefuelAnother("long_distance_refuel_another"),
        RefuelSelf("long_distance_refuel_self"),
    }

    /** The payment checkout's steps, each reported under Event.PaymentCheckout with the order's id. */
    enum class PaymentCheckoutEvent(val rawValue: String) {
        Show("show"),
        ClickPayment("click_payment"),
        ClickChangePayment("click_change_payment"),
        ClickServiceFee("click_service_fee"),
        CreateOrder("create_order"),
        SelectVehicle("select_vehicle"),
        SelectRefueler("select_refueler"),
        ShowServiceFee("show_service_fee"),
        ShowLoyalty("show_loyalty"),
    }

    /** The promo code form's steps (PromoCodeView). */
    enum class PromoCodeEvent(val rawValue: String) {
        ScreenOpened("screen_opened"),
        ActivationStarted("activation_started"),
        ActivationSuccess("activation_success"),
        ActivationFailed("activation_failed"),
        RulesOpened("rules_opened"),
    }

    enum class EventKey(val rawValue: String) {
        StationId("station_id"),
        OrderId("order_id"),
        FuelOffer("offer"),
        OrderStation("station"),
        OrderFuel("fuel"),
        OrderOrderType("order_type"),
        OrderCost("order_cost"),
        Success("success"),
        Error("error"),
        Fallback("fallback"),
        Automatically("automatically"),
        Open("open"),
        Change("change"),
        Show("show"),
        State("state"),
        Action("action"),
        Unknown("unknown"),
        Track("track"),
        Landing("landing"),
        Event("event"),
        Disconnect("disconnect"),
        Message("message"),
        Polling("polling"),
        SelectedOffer("selected_offer"),
        SelectedResult("selected_result"),
        SelectedResultName("selected_result_name"),
        RouteResult("route_result"),
        RouteError("route_error"),
        RouteOnApp("route_on_app"),
        RouteOnAppName("route_on_app_name"),
        BuildDeeplink("build_deeplink"),
        BuildDeeplinkName("build_deeplink_name"),
        Location("location"),
        Settings("settings"),
        ChangedSource("changed_source"),
        Select("select"),
        OpenStory("open_story"),
        Hidden("hidden"),
        /**
         * The reported key is "refuel_id", which does not follow the constant name.
         */
        RefuelerId("refuel_id"),
        TipsSum("tips_sum"),
        Enabled("enabled"),
        FuelId("fuel_id"),
        Uuid("uuid"),
        Advert("advert"),
        Referrer("referrer"),
        PromoCode("promo_code"),
        StatusCode("status_code"),
        Orders("orders"),
        HintsEnabled("hints_enabled"),
        HintsSoundOn("hints_sound_on")
    }

    /**
     * Unlike Event and EventKey this has no rawValue. Its string form is the constant name, so
     * renaming a constant changes that string.
     */
    internal enum class SoundButtonClickEvent {
        Enable,
        Disable,
        Restart
    }

    /** Headers that the SDK sends with each request (Request.buildTankerRequest) or reads back. */
    enum class HttpHeader(val rawValue: String) {
        Version("X-Version"),
        AppName("X-App-Name"),
        XTheme("X-Theme"),
        XValidator("X-Validator"),
        XTimeZone("X-TimeZone"),
        XDesign("X-Design"),
        XPlatform("X-Platform"),
        XFlow("X-Flow"),
        XInternalTest("X-Internal-Test"),
        XUseClientVpn("X-Use-Client-Vpn"),
        XLat("X-Lat"),
        XLon("X-Lon"),
        XVersionPhone("X-Version-Phone"),
        AcceptLanguage("Accept-Language"),
        XApp("X-App"),
        Identity("X-Identity"),
        XUuid("X-Uuid"),
        XAppVersion("X-App-Version"),
        XPayment("X-Payment"),
        XPaymentSbp("X-Payment-Sbp"),
        XEmulator("X-Emulator"),
        XBlackBoxTest("X-BlackBox-Test"),
        XOauthToken("X-Oauth-Token"),
        XDriverToken("X-Driver-Token"),
        XCountryCode("X-Country-Code"),
    }

    /** Payment kinds that the client tells the server it can offer. */
    enum class Payment(val rawValue: String) {
        GooglePay("googlepay"),
    }

    /** Keys of the order values that a voice assistant hands over (OrderBuilder.fromAlice). */
    enum class Alice(val rawValue: String) {
        ColumnId("column_id"),
        Volume("volume"),
        VolumeType("volume_type"),
        FuelId("fuel_id"),
    }

    /** States of the order-status push socket. */
    enum class XivaEvent { Connecting, Connected, Message, Disconnecting, Disconnected, Error }

    /** Where the full-tank size was changed from. */
    enum class FullTankSource(val rawValue: String) { Menu("menu"), Order("order") }

    /** Features whose opening is reported (Analytics.reportEvent). */
    enum class OpenedFeaturesEvent { Support, History, Payments, FullTank, InAppReview }

    /** Experiments that the host switches on through TankerSdk.experiments ("enabled"). */
    enum class Experiment(val rawValue: String) {
        BannerInfo("banner_info"),
        BannerInfoAnonymous("banner_info_anonymous"),
        CtaIntroScreen("cta_intro_screen"),
        LandingUrl("landing_url"),
        Restore("restore"),
        SearchRoute("search_route"),
        ShowLongDistanceOnStation("show_long_distance_on_station"),
        StationFileCache("station_file_cache"),
    }

    /** Where the station cluster chooser was opened from (Event.StationsClusterScreen). */
    enum class StationClusterEventParams { FromStation, FromOrder }

    /** Where the insurance offer was opened from (reported when it is tapped). */
    enum class InsuranceOpenEvent { Station, Pre }

    /** Taps on the order sheet's controls (Event.OrderPlaceholder). */
    enum class OrderPlaceholderEvent { CostTap, FullTankTap, MinusTap, PlusTap, PostPayBannerTap, SliderSwipe, SliderTap, VolumeTap }

    /** The steps of a deep link's handling (Event.DeeplinkProcess); reported by name. */
    enum class DeeplinkProcess { DeeplinkHandleStart, DeeplinkHandleFailed, DeeplinkHandled }

    /** The steps of the intro screen check (Event.IntroScreen); reported by name. */
    enum class IntroScreen { RetrievingRemote, IntroScreenLoaded, NothingToShow }

    /** Taps on the host's side menu items; reported by name. */
    enum class SideMenuEvent { EvacuatorClick, InviteFriendClick, TollPassClick }

    /** The map's prices badge (Event.MapPrices). */
    enum class MapPricesEvents { BadgeClick }

    /** The side menu's help-nearby (charity) row (Event.SideMenu). */
    enum class CharityEvents { CharityTapped }

    /** Where a station was opened from (EventKey.Open). */
    enum class SearchSource(val rawValue: String) { TapMap("tap_map") }

    /** Whether a station picked in the search on route is one of the service's or another's. */
    enum class SearchSelectedResult(val rawValue: String) { Self("self"), Alien("alien") }

    /** Whether an order is paid before fueling (Pre) or after it (Post). */
    enum class RefuelType(val rawValue: String) { Pre("pre"), Post("post") }

    /** Screens of the new order flow, reported under Event.NewFlow. */
    enum class NewFlowEvents { PaymentProcessScreen }

    /** Taps on the host's deferred tips push screen; reported by name. */
    enum class DeferredTipsPushEvent { ShowOrder, CloseButtonTapped, RefueledSelf }

    /** The car creator screen opened or closed (Event.Cars). */
    enum class ShowEvent { Open, Close }

    /** A step of the car search by licence plate (Event.Cars). */
    enum class CarsEvent { Search }

    /** How a car was added: typed in by hand, or found by its plate. */
    enum class CarsAddSource { Hand, AutoRu }
}
