/*
 * Supplies one composable body as a Function2 taking a Composer and change flags. When the flags
 * and composer.t() allow it, the whole body is skipped through composer.A(). Otherwise it builds a
 * modifier chain, creates or reuses one layout node with its measure policy, locals and key hash,
 * and emits a single i1_2.a child. Theme values are read once from a_2 and feed both the
 * background modifier and the child's two colours.
 */
package app.map

import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.h_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.compose.ui.Modifier

import bq.a_2

import c1.i1_2

import e1.e3_2
import e1.j2_2
import e1.j_2

import e3.i_2

import k2.j0_2
import k2.x_2

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

internal object MapComposableLambda : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Only flags where (changed and 0xb) equals 2 can skip: changed = 2 gives 2 and skips if
        // composer.t() is true, while changed = 3 gives 3 and always runs the body.
        if ((changed and 0xb) != 2 || !composer.t()) {
            if (c_2.I()) {
                // The key 732847575 matches the one passed to c_2.c in MapComposables, and the
                // trace string is passed only when c_2.I() is true.
                c_2.U(732847575, changed, -1, "com.example.beneficiary.booking.activities.map.ComposableSingletons\$ActivitiesMapFragmentKt.lambda-1.<anonymous> (ActivitiesMapFragment.kt:136)")
            }
            val modifierCompanion = Modifier.a_5
            val modifier: Modifier =
                s_2.f(
                    modifierCompanion,
                    0.0f,
                    1,
                    null,
                )
            val theme = a_2.a
            val themeChanged = a_2.b
            val backgroundModifier: Modifier =
                androidx.compose.foundation.c_2.d(
                    modifier,
                    theme.v(composer, themeChanged),
                    null,
                    2,
                    null,
                )
            composer
                .e(733328855)
            val alignment = r1.b_2.a
            val rememberBoxMeasurePolicy: j0_2 =
                f_2.g(
                    alignment
                        .o(),
                    false,
                    composer,
                    0,
                )
            composer
                .e(-1323940314)
            val currentCompositeKeyHash: Int =
                j_2.a(composer, 0)
            val compositionLocalMap =
                composer.E()
            val nodeCompanion = m2.g_2.C3
            val constructor = nodeCompanion.a()
            val materializerOf: Function3<j2_2<m2.g_2>, Composer, Int, Unit> =
                x_2.c(
                    backgroundModifier,
                )
            // When composer.v() is not an e1.f_2, j_2.c() is called before the node step.
            if (composer.v() !is e1.f_2<*>) {
                j_2.c()
            }
            composer.s()
            // With composer.n() true, the node is built from constructor; otherwise composer.H()
            // is called instead.
            if (composer.n()) {
                composer.B(constructor)
            } else {
                composer.H()
            }
            val composer1 =
                e3_2.a(
                    composer,
                )
            e3_2.c(
                composer1,
                rememberBoxMeasurePolicy,
                nodeCompanion.e(),
            )
            e3_2.c(
                composer1,
                compositionLocalMap,
                nodeCompanion.g(),
            )
            val setCompositeKeyHash =
                nodeCompanion.b()
            // The hash read before the node step is written only when composer1.n() is true or the
            // stored value differs, so an unchanged hash is not written again.
            if (composer1.n() ||
                composer1.g() != currentCompositeKeyHash
            ) {
                composer1.J(currentCompositeKeyHash)
                composer1.z(
                    currentCompositeKeyHash,
                    setCompositeKeyHash,
                )
            }
            materializerOf.invoke(
                j2_2.a(
                    j2_2.b(
                        composer,
                    ),
                ),
                composer,
                0,
            )
            composer.e(2058660585)
            val boxScope = h_2.a
            val color = theme.u(composer, themeChanged)
            val trackColor = theme.t(composer, themeChanged)
            i1_2.a(
                boxScope.d(
                    s_2.q(
                        modifierCompanion,
                        i_2.s(
                            56,
                        ),
                    ),
                    alignment
                        .e(),
                ),
                color,
                0.0f,
                trackColor,
                0,
                composer,
                0,
                20,
            )
            // These closing calls follow the composer.e and composer.s calls opened above and must
            // stay in this order, so any change to one side needs a matching change to the other.
            composer.P()
            composer.Q()
            composer.P()
            composer.P()
            if (c_2.I()) {
                c_2.T()
            }
        } else {
            composer.A()
        }
    }
}
