/*
 * Builds snapshot resources from commands run over the secure shell client. Rows of the virtual
 * disk copies table that are not primary are kept. The thin-provisioned copies table is fetched
 * only when at least one of those rows is a space-efficient copy, so the second command is not
 * sent otherwise. The rows are joined with that table and converted with the snapshot definition.
 */
package com.garterel.ibm.svc.collection

import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.conversion.Pred
import com.garterel.ibm.svc.conversion.RowValue
import com.garterel.ibm.svc.conversion.convertRowsToResources
import com.garterel.ibm.svc.conversion.join
import com.garterel.ibm.svc.conversion.where
import com.garterel.ibm.svc.definition.resources.SNAPSHOT_DEFINITION

object SnapshotCollection {

    // Snapshots are taken from the non-primary virtual disk copies, joined with their thin-provisioned copy
    // details and converted into snapshot resources.

    fun collect(secureShellClient: ISecureShellClient): Collection<ExUnoResource> {
        val vdiskcopies = secureShellClient.getTable(Command.VirtualDiskCopies)
        val snapshots = vdiskcopies
            .where(Pred(Command.VirtualDiskCopies.Fields.Primary, RowValue.Boolean(false)))

        // An empty list is passed to the join whenever the second table was not fetched.
        val thinProvisionedClones = if (snapshots.isNotEmpty()) {
            val thinProvisioned = snapshots.where(Pred(Command.VirtualDiskCopies.Fields.SpaceEfficientCopy, RowValue.Boolean(true)))

            if (thinProvisioned.isNotEmpty()) {
                secureShellClient.getTable(Command.ThinProvisionedVirtualDiskCopies)
            } else {
                listOf()
            }
        } else {
            listOf()
        }

        // Both fields must match, because the join key pairs the virtual disk id with the copy id.
        val joined = snapshots.join(thinProvisionedClones,
                Pair(Command.VirtualDiskCopies.Fields.VirtualDiskId, Command.ThinProvisionedVirtualDiskCopies.Fields.VirtualDiskId),
                Pair(Command.VirtualDiskCopies.Fields.CopyId, Command.ThinProvisionedVirtualDiskCopies.Fields.CopyId))

        return joined.convertRowsToResources(SNAPSHOT_DEFINITION)
    }
}
