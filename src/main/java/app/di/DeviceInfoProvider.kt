/*
 * Koin definition exposing DeviceInfoImpl as DeviceInfo.
 */
package app.di

import domain.DeviceInfo
import domain.DeviceInfoImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceInfoProvider : Function2<Scope, ParametersHolder, DeviceInfo> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): DeviceInfo {
        // DeviceInfoImpl is used as a value, not constructed, so every call returns the same
        // instance.
        return DeviceInfoImpl
    }
}
