/*
 * Declares the Snapshot resource definition as one builder chain on SVCResourceDefinition, whose
 * metrics come from fields of two commands, VirtualDiskCopies and
 * ThinProvisionedVirtualDiskCopies. The chain adds a name rule built from the virtual disk name
 * and copy id metric values. It then adds four withFieldBasedMetrics groups: two integer keys,
 * then properties and enums from VirtualDiskCopies, then thin-provisioning properties, then
 * capacity and ratio metrics that are not marked as properties, of which free_capacity and
 * overallocation are KPIs. Capacities are floats in mebibytes, while warning_level and
 * overallocation are integers in percent. The description texts splice in the ResourceType labels,
 * so their wording follows those labels wherever the labels change.
 */
package com.garterel.ibm.svc.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.SVCMetricDefinition.FieldBased
import com.garterel.ibm.svc.definition.SVCResourceDefinition
import com.garterel.ibm.svc.definition.SVCResourceDefinition.NameCalculationFunction

/**
 * Key of the property metric read from the VirtualDiskName field. It is also the first of the two
 * metric keys handed to the name calculation function, with COPY_ID second. Both uses read this
 * constant, so renaming it keeps the name rule pointed at the same metric. A snapshot's name
 * therefore rests on the values of both metrics for that copy.
 */
private const val VDISK_NAME = "virtual_disk_name"
/**
 * Key of the copy id metric, mapped from the CopyId field as an integer and marked as a key.
 * Together with the virtual disk id key, it makes up a snapshot's identity, since one virtual disk
 * can have more than one copy; the description gives the values 0 and 1. For example, disk 5 with
 * copies 0 and 1 gives two rows that share the disk id and differ only in this value. It is also
 * the second input to the name calculation.
 */
private const val COPY_ID = "virtual_disk_copy_id"
/**
 * Used only inside the free_capacity description text. The used_capacity metric writes its display
 * label as its own literal string. To rename that label and keep the description matching, change
 * both places together.
 */
private const val USED_CAPACITY_LABEL = "Used Capacity"
/**
 * Display label of the real_capacity metric. It is also quoted in the used_capacity, free_capacity
 * and overallocation descriptions, so using the constant in all four places keeps those texts in
 * step with the label.
 */
private const val REAL_CAPACITY_LABEL = "Real Capacity"
/**
 * Display label of the capacity metric, and the name that the used_capacity and overallocation
 * descriptions refer to. Overallocation is described as the ratio of this value to Real Capacity
 * and is held as an integer percent.
 */
private const val CAPACITY_LABEL = "Capacity"
private const val EASY_TIER_STATUS_LABEL = "Easy Tier Status"

/**
 * Key of the pool_id property, mapped as an integer from the ManagedDiskGroupId field and filed
 * under DETAILS. It is internal, so code anywhere in this module can refer to it, but code outside
 * the module cannot. It is a plain property, not a key, so it does not take part in a snapshot's
 * identity. The separate parent_storage_pool_id metric comes from ParentManagedDiskGroupId and
 * describes the pool that the extents are physically allocated from.
 */
internal const val SNAPSHOT_PARENT_POOL_ID = "pool_id"
/**
 * Key of the virtual disk id metric, mapped as an integer from the VirtualDiskId field and marked
 * as a key. Paired with COPY_ID, it identifies one copy of one disk. Its internal visibility
 * limits its use to this module.
 */
internal const val SNAPSHOT_PARENT_VIRTUAL_DISK_ID = "virtual_disk_id"

/**
 * Definition for Snapshots
 */
val SNAPSHOT_DEFINITION =
    SVCResourceDefinition(ResourceType.Snapshot)
        .withNameCalculationFunction(NameCalculationFunction.MetricValueBased(VDISK_NAME, COPY_ID))
        .withFieldBasedMetrics(Command.VirtualDiskCopies,
            FieldBased(SNAPSHOT_PARENT_VIRTUAL_DISK_ID, "Virtual Disk ID", Command.VirtualDiskCopies.Fields.VirtualDiskId).asKey()
                .asInteger().withDescription("The system-provided unique identifier for the Virtual Disk from which this ${ResourceType.Snapshot.labelSingular} originated."),
            FieldBased(COPY_ID, "Virtual Disk Copy ID", Command.VirtualDiskCopies.Fields.CopyId).asKey()
                .asInteger().withDescription("The system-provided unique identifier for the ${ResourceType.Snapshot.labelSingular}. The value can be '0' or '1'.")
        ).withFieldBasedMetrics(Command.VirtualDiskCopies,
            FieldBased(VDISK_NAME, "Virtual Disk Name", Command.VirtualDiskCopies.Fields.VirtualDiskName).asProperty().asString().withDescription("The name of the ${ResourceType.Snapshot.labelSingular}.").withCategory(ExUnoCategory.USER_CONFIGURATION),
            FieldBased("status", "Status", Command.VirtualDiskCopies.Fields.Status).asEnum("online", "offline")
                .withDescription("System status of the ${ResourceType.Snapshot.labelSingular}. A ${ResourceType.Snapshot.labelSingular} is offline if all nodes cannot access the ${ResourceType.StoragePool.labelSingular} that contains the ${ResourceType.Snapshot.labelSingular}.").withCategory(ExUnoCategory.STATUS),
            FieldBased("synchronized", "Synchronized", Command.VirtualDiskCopies.Fields.Synchronized).asProperty().asBoolean().withDescription("Whether or not the ${ResourceType.Snapshot.labelSingular} is synchronized.").withCategory(ExUnoCategory.STATUS),
            FieldBased(SNAPSHOT_PARENT_POOL_ID, "Pool ID", Command.VirtualDiskCopies.Fields.ManagedDiskGroupId).asProperty()
                .asInteger().withDescription("The ID of the ${ResourceType.StoragePool.labelSingular} that the ${ResourceType.Snapshot.labelSingular} belongs to.").withCategory(ExUnoCategory.DETAILS),
            FieldBased("pool_name", "Pool Name", Command.VirtualDiskCopies.Fields.ManagedDiskGroupName).asProperty()
                .asString().withDescription("The name of the ${ResourceType.StoragePool.labelSingular} that the ${ResourceType.Snapshot.labelSingular} belongs to.").withCategory(ExUnoCategory.USER_CONFIGURATION),
            FieldBased("type", "Type", Command.VirtualDiskCopies.Fields.Type).asEnum("striped", "sequential", "image")
                .withDescription("The virtualization type of the ${ResourceType.Snapshot.labelSingular}.").withCategory(ExUnoCategory.USER_CONFIGURATION),
            FieldBased("capacity", CAPACITY_LABEL, Command.VirtualDiskCopies.Fields.Capacity).asProperty().asFloat()
                .withUnits(ExUnoUnit.MEBIBYTES).withDescription("The full amount of space allocated to the ${ResourceType.Snapshot.labelSingular}.").withCategory(ExUnoCategory.DISK),
            FieldBased("thin_provisioned", "Thin Provisioned", Command.VirtualDiskCopies.Fields.SpaceEfficientCopy)
                .asProperty().asBoolean().withDescription("Specifies if the copy is thin-provisioned or not.")
                .withCategory(ExUnoCategory.DETAILS),
            FieldBased("easy_tier", "Easy Tier", Command.VirtualDiskCopies.Fields.EasyTier).asProperty().asBoolean()
                .withDescription("Indicates whether Easy Tier is permitted to manage the ${ResourceType.StoragePool.labelSingular}. If 'on', Easy Tier Status can take on any value. If 'off', Easy Tier Status is 'measured' or 'inactive'.")
                .withCategory(ExUnoCategory.USER_CONFIGURATION),
            FieldBased("easy_tier_status", "Easy Tier Status", Command.VirtualDiskCopies.Fields.EasyTierStatus).asEnum("active",
                "inactive", "balanced", "measured").withDescription(
                """
                            Indicates which Easy Tier functions are active for the ${ResourceType.Snapshot.labelSingular}:
                            * 'active' indicates a ${ResourceType.StoragePool.labelSingular} is being managed by Easy Tier to provide tier management performance-based pool balancing. For example, extents of this ${ResourceType.Snapshot.labelSingular} can be moved for performance (automatic data placement).
                            * 'inactive' indicates that no Easy Tier function is active.
                            * 'balanced' indicates a ${ResourceType.StoragePool.labelSingular} is being managed by Easy Tier to provide performance-based pool balancing (for example, extents can be moved).
                            * 'measured' indicates that statistics are being gathered for this ${ResourceType.Snapshot.labelSingular}, but no extents are moved.
                        """.trimIndent()
            ).withCategory(ExUnoCategory.STATUS),
            FieldBased("compressed_copy", "Compressed Copy", Command.VirtualDiskCopies.Fields.CompressedCopy).asProperty()
                .asBoolean().withDescription("Indicates whether or not the ${ResourceType.Snapshot.labelSingular} is compressed.")
                .withCategory(ExUnoCategory.DETAILS),
            FieldBased("parent_storage_pool_id", "Parent ${ResourceType.StoragePool.labelSingular} ID", Command.VirtualDiskCopies.Fields.ParentManagedDiskGroupId).asProperty()
                .asInteger().withDescription("Indicates the physical ${ResourceType.StoragePool.labelSingular} ID that the volume extents are actually allocated from.")
                .withCategory(ExUnoCategory.DETAILS),
            FieldBased("parent_storage_pool_name", "Parent ${ResourceType.StoragePool.labelSingular} Name", Command.VirtualDiskCopies.Fields.ParentManagedDiskGroupName).asProperty()
                .asString().withDescription("Indicates the physical ${ResourceType.StoragePool.labelSingular} name that the volume extents are actually allocated from.")
                .withCategory(ExUnoCategory.DETAILS),
            FieldBased("encrypted", "Encrypted", Command.VirtualDiskCopies.Fields.Encrypt).asProperty()
                .asBoolean().withDescription("Indicates whether the volume and its copies are encrypted.")
                .withCategory(ExUnoCategory.DETAILS)
        ).withFieldBasedMetrics(Command.ThinProvisionedVirtualDiskCopies,
            FieldBased("real_capacity", REAL_CAPACITY_LABEL, Command.ThinProvisionedVirtualDiskCopies.Fields.RealCapacity).asProperty()
                .asFloat().withUnits(ExUnoUnit.MEBIBYTES).withDescription("Indicates the amount of physical storage that is allocated from a ${ResourceType.StoragePool.labelSingular} to this ${ResourceType.Snapshot.labelSingular}. If the ${ResourceType.Snapshot.labelSingular} is not thin-provisioned (i.e. fully-allocated), the value is the same as 'Capacity'. If the ${ResourceType.Snapshot.labelSingular} is thin-provisioned, the value can be different.")
                .withCategory(ExUnoCategory.DISK),
            FieldBased("automatic_expansion", "Automatic Expansion", Command.ThinProvisionedVirtualDiskCopies.Fields.AutomaticExpansion).asProperty()
                .asBoolean().withDescription("Indicates whether 'autoexpand' is enabled on a thin-provisioned ${ResourceType.Snapshot.labelSingular}.")
                .withCategory(ExUnoCategory.USER_CONFIGURATION),
            FieldBased("warning_level", "Warning Level", Command.ThinProvisionedVirtualDiskCopies.Fields.WarningLevel).asProperty()
                .asInteger().withUnits(ExUnoUnit.PERCENT).withDescription("Indicates that a warning is generated when the ratio of Used Capacity to Capacity reaches the specified level.")
                .withCategory(ExUnoCategory.USER_CONFIGURATION),
            FieldBased("grain_size", "Grain Size", Command.ThinProvisionedVirtualDiskCopies.Fields.GrainSize).asProperty()
                .asInteger().withDescription("For thin-provisioned ${ResourceType.Snapshot.labelPlural}, indicates the grain size chosen for the ${ResourceType.Snapshot.labelSingular} when it was created.")
                .withCategory(ExUnoCategory.DETAILS)
        ).withFieldBasedMetrics(Command.ThinProvisionedVirtualDiskCopies,
            FieldBased("used_capacity", "Used Capacity", Command.ThinProvisionedVirtualDiskCopies.Fields.UsedCapacity).asFloat()
                .withUnits(ExUnoUnit.MEBIBYTES).withDescription("Indicates the portion of '$REAL_CAPACITY_LABEL' that is being used to store data. For non-thin-provisioned (fully-allocated) ${ResourceType.Snapshot.labelPlural}, this value is the same as the $CAPACITY_LABEL. If the ${ResourceType.Snapshot.labelSingular} is thin-provisioned, the value increases from zero to the '$REAL_CAPACITY_LABEL' value as more of the volume is written to.")
                .withCategory(ExUnoCategory.DISK),
            FieldBased("free_capacity", "Free Capacity", Command.ThinProvisionedVirtualDiskCopies.Fields.FreeCapacity).asFloat()
                .withUnits(ExUnoUnit.MEBIBYTES).asKpi().withDescription("The difference between the '$REAL_CAPACITY_LABEL' and '$USED_CAPACITY_LABEL'. This value is zero for fully-allocated copies.")
                .withCategory(ExUnoCategory.DISK),
            FieldBased("overallocation", "Overallocation", Command.ThinProvisionedVirtualDiskCopies.Fields.Overallocation).asInteger()
                .withUnits(ExUnoUnit.PERCENT).asKpi().withDescription("Indicates the ratio of $CAPACITY_LABEL to $REAL_CAPACITY_LABEL values.")
                .withCategory(ExUnoCategory.DISK),
            FieldBased("uncompressed_used_capacity", "Uncompressed Used Capacity", Command.ThinProvisionedVirtualDiskCopies.Fields.UncompressedUsedCapacity).asFloat()
                .withUnits(ExUnoUnit.MEBIBYTES).withDescription("For compressed ${ResourceType.Snapshot.labelPlural}, indicates the amount of data written to the volume before compression.")
                .withCategory(ExUnoCategory.DISK)
        )
