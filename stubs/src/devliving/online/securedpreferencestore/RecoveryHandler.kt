// Stands in for SecuredPreferenceStore's RecoveryHandler and DefaultRecoveryHandler
// (devliving.online.securedpreferencestore), which no registry serves.
package devliving.online.securedpreferencestore

/**
 * Handed to [SecuredPreferenceStore.init]. This store keeps no keys, so there is never a key
 * failure to recover from and the handler is not called.
 */
abstract class RecoveryHandler

class DefaultRecoveryHandler : RecoveryHandler()
