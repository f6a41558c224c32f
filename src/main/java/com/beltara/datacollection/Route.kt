package com.beltara.datacollection

/**
 * Navigation destinations; renaming a constant changes its name and breaks valueOf lookups.
 */
enum class Route {
    DeviceRegister,
    DevicePending,
    DeviceRejected,
    Login,
    MainMenu,
    Settings,
    PatientIntake,
    Consent,
    Recording,
    ChdLabel,
    ThanksNext,
    SavedCollections,
    Goodbye,
    AdminHome,
    AdminUsers,
    AdminRecordings,
    AdminFiles,
    CollectorCrf,
    CrfTemplatePicker,
    ResearcherHome,
    WhatsNew,
}
