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
    Screening,
}

/** The template picker's route; [mode] is "admin" for the device default, "collector" otherwise. */
fun crfPickerRoute(mode: String): String = "${Route.CrfTemplatePicker.name}/$mode"

/** The collector's CRF form for one patient. */
fun collectorCrfRoute(patientId: String): String = "${Route.CollectorCrf.name}/$patientId"
