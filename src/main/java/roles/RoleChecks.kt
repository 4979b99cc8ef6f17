/*
 * True when RoleManager reports that this app holds the call screening role.
 */
package roles

import android.app.role.RoleManager

object RoleChecks {
    fun isRoleHeld(roleManager: RoleManager): Boolean = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
}
