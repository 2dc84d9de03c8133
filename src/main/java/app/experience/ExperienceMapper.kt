/*
 * Maps an API experience to a summary holding its id and its components' names, in order.
 */
package app.experience

import com.norvino.smartboxbeneficiary.api.model.Experience
import summary.ExperienceSummary

object ExperienceMapper {
    fun toSummary(experience: Experience): ExperienceSummary {
        return ExperienceSummary(
            experience.id,
            experience.components.map { it.name }
        )
    }
}
