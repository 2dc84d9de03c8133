package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import io.reactivex.Single
import kotlin.jvm.functions.Function10
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.threeten.bp.LocalDate

/**
 * Wraps BoxesActions.retrieveNormalMapActivityLocationsPage as a ten-argument function, so the
 * page fetcher can be passed as a value.
 */
internal class RetrieveActivitiesLocationsPageReference(actions: BoxesActions) :
    FunctionReference(10, actions),
        Function10<Int, Int, String, String?, LocalDate?, String?, String, String, String?, String?, Single<BoxesActions.Page<PaginatedActivities>>> {
    override fun invoke(
        role: Int,
        size: Int,
        id: String,
        type: String?,
        timeStart: LocalDate?,
        timeDialogOption: String?,
        brand: String,
        language: String,
        locationToDisplay: String?,
        state: String?
    ): Single<BoxesActions.Page<PaginatedActivities>> {
        // The bound receiver is the instance given to the constructor. A receiver that is not a
        // BoxesActions throws ClassCastException here.
        return (boundReceiver as BoxesActions).retrieveNormalMapActivityLocationsPage(
            role,
            size,
            id,
            type,
            timeStart,
            timeDialogOption,
            brand,
            language,
            locationToDisplay,
            state
        )
    }

    override val name: String
        get() = "retrieveNormalMapActivityLocationsPage"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(BoxesActions::class.java)

    /**
     * JVM descriptor of the target method. It lists the ten parameter types in order, two ints
     * first, and must change with that method.
     */
    override fun getSignature(): String =
        "retrieveNormalMapActivityLocationsPage(" +
                "IILjava/lang/String;Ljava/lang/String;Lorg/threeten/bp/LocalDate;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;" +
                ")Lio/reactivex/Single;"
}
