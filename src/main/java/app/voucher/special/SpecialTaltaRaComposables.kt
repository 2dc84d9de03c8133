/*
 * Holds two composable lambdas, each passing a drawable, null and a tint to s0_2.a; only the arrow
 * takes its tint from AppColors.
 */
package app.voucher.special

import androidx.compose.runtime.Composable
import app.flags.DrawableResources
import c1.s0_2
import p2.e_2
import theme.AppColors
import x1.u1_2

object SpecialTaltaRaComposables {

  val optionsMenuIcon = @Composable {
    s0_2.a(e_2.d(DrawableResources.ic_dots), null, tint = u1_2.b.f())
  }

  val backArrowIcon = @Composable {
    s0_2.a(e_2.d(DrawableResources.ic_arrow_left), null, tint = AppColors.iconTint)
  }
}
