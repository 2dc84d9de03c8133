package featuretoggle

/**
 * The features that can be switched on and off; each is read from Remote Config under its [key].
 */
enum class FeatureFlag(val key: String) {
    ATTESTATION_SERVICE_FEATURE("attestation_service_feature"),
    FAVOURITE_FEATURE("favourite_feature"),
    MORE_OPTIONS_EXCHANGE_FEATURE("more_options_exchange_feature"),
    MORE_OPTIONS_FAVOURITES_FEATURE("more_options_favourites_feature"),
    MORE_OPTIONS_FIND_EXPERIENCES_FEATURE("more_options_find_experiences_feature"),
    MORE_OPTIONS_VIEW_PASS_FEATURE("more_options_view_pass_feature"),
    NATIVE_BOOKING_FEATURE("native_booking_feature"),
    BUYERS_FLOW_SEARCH_FEATURE("buyers_flow_search_feature"),
    BUYERS_FLOW_WISH_LIST_FEATURE("buyers_flow_wish_list_feature"),
    MAP_PLUS_ACTIVITIES("map_plus_activities"),
    NORVINO_PLUS_FEATURE("norvino_plus_feature"),
    TRIP_ADVISOR_TOGGLE("trip_advisor_toggle"),
}
