package com.garterel.exuno.definition

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult

/**
 * A part of a connection info definition: a parameter or a group of parameters.
 */
interface IConnectionInfoElement

/**
 * The parameters a collector needs to connect to its target.
 */
interface IConnectionInfoDefinition {
    /** Every parameter, including those inside groups. */
    val parameterDefinitions: Collection<IParameterDefinition>

    /**
     * One failed critical result, with the reason, per parameter whose value is invalid.
     */
    fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult
}

/**
 * Builder: elements keep the order of the with calls, which is the order used for validation and
 * printing.
 */
class ConnectionInfoDefinition : IConnectionInfoDefinition {
    private val elements = mutableListOf<IConnectionInfoElement>()

    override val parameterDefinitions: Collection<IParameterDefinition>
        get() = elements.flatMap { if (it is GroupDefinition) it.parameterDefinitions else listOf(it as IParameterDefinition) }

    fun with(element: IConnectionInfoElement): ConnectionInfoDefinition {
        elements.add(element)
        return this
    }

    override fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult = ExUnoTestConnectionResult().apply {
        // Every parameter is checked, so one result holds all the failures. Passing results are
        // not added.
        parameterDefinitions.map { it.validate(connectionInfo[it.id]) }.filter { it.failed() }.forEach { addCriticalResult(it) }
    }

    override fun toString(): String = elements.joinToString("\n")
}

/**
 * Parameters shown together; credential-set and advanced only tell a user interface how to show
 * them.
 */
class GroupDefinition(val id: String, val label: String) : IConnectionInfoElement {
    /**
     * Groups cannot nest, because with takes only parameters.
     */
    private val parameters = mutableListOf<IParameterDefinition>()
    private var isCredentialSet = false
    private var isAdvanced = false

    val parameterDefinitions: List<IParameterDefinition> get() = parameters

    fun asCredentialSet(): GroupDefinition {
        isCredentialSet = true
        return this
    }

    fun asAdvanced(): GroupDefinition {
        isAdvanced = true
        return this
    }

    fun with(parameter: IParameterDefinition): GroupDefinition {
        parameters.add(parameter)
        return this
    }

    override fun toString(): String = "$label ($id)" + (if (isCredentialSet) " [credentials]" else "") + (if (isAdvanced) " [advanced]" else "") +
            parameters.joinToString("") { "\n  $it" }
}
