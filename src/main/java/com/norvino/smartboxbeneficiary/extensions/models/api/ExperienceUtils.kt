/*
 * Flattens API experiences into one list of state Experience rows for display, with the groups
 * divided by separator rows.
 */
package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.api.model.Experience

object ExperienceUtils {
    /**
     * For each experience it adds one row per component, carrying the experience id and the
     * component name. It then adds an INFO row when extraInformation is non-null, followed by a
     * SEPARATOR row with a null id and a blank name.
     */
    fun flattenExperienceList(arrayOfExperiences: Array<Experience>): List<com.norvino.smartboxbeneficiary.state.states.Experience> {
        val experiences: MutableList<com.norvino.smartboxbeneficiary.state.states.Experience> = mutableListOf()
        arrayOfExperiences.forEach { experience ->
            experience.components.forEach{
                experiences.add(
                    com.norvino.smartboxbeneficiary.state.states.Experience(
                        id = experience.id,
                        name = it.name
                    )
                )
            }
            experience.extraInformation?.let {
                experiences.add(
                    com.norvino.smartboxbeneficiary.state.states.Experience(
                        id = experience.id,
                        name = experience.extraInformation,
                        type = com.norvino.smartboxbeneficiary.state.states.Experience.Type.INFO
                    )
                )
            }
            experiences.add(
                com.norvino.smartboxbeneficiary.state.states.Experience(
                    id = null,
                    name = "",
                    type = com.norvino.smartboxbeneficiary.state.states.Experience.Type.SEPARATOR
                )
            )
        }
        // Removes the trailing separator so that separators only sit between groups. For example,
        // two experiences with one component each give component, separator, component. An empty
        // input skips the removal and returns an empty list.
        if (experiences.size > 0) experiences.removeAt(experiences.lastIndex)
        return experiences
    }
}
