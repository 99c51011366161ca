package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.ExUnoErrorData
import com.garterel.exuno.result.ExUnoError
import com.garterel.exuno.result.IError

/**
 * Thread local definitions of the running collector, so errors recorded by type can be turned
 * into full errors. Like ExUnoErrorCollection, threads started after set() share the value.
 */
object ExUnoDefinition {
    private class Definitions {
        var collectionResult: ICollectionResultDefinition? = null
        var testConnectionResult: ITestConnectionResultDefinition? = null
    }

    /**
     * The thread local is inheritable, so threads started after set() hold the same Definitions
     * object. A later set on any of them changes what all of them see, while unset only clears the
     * calling thread.
     */
    private val THREAD_LOCAL_DEFINITIONS = InheritableThreadLocal<Definitions>()

    /**
     * Created on first use, so isSet becomes true after either set.
     */
    private fun definitions(): Definitions = THREAD_LOCAL_DEFINITIONS.get() ?: Definitions().also { THREAD_LOCAL_DEFINITIONS.set(it) }

    @JvmStatic
    fun isSet(): Boolean = THREAD_LOCAL_DEFINITIONS.get() != null

    @JvmStatic
    fun set(definition: ICollectionResultDefinition) {
        definitions().collectionResult = definition
    }

    /**
     * Its test types are found by getErrorDefinition after those of the collection result.
     */
    @JvmStatic
    fun set(definition: ITestConnectionResultDefinition) {
        definitions().testConnectionResult = definition
    }

    @JvmStatic
    fun unset() {
        THREAD_LOCAL_DEFINITIONS.remove()
    }

    /**
     * Throws DefinitionNotFoundException when no definition set on this thread has that type.
     */
    @JvmStatic
    fun getErrorDefinition(type: String?): IErrorDefinition {
        // Nothing set on this thread always ends in DefinitionNotFoundException.
        val definitions = THREAD_LOCAL_DEFINITIONS.get()
        // Collection-result error types win over test types of the same name. A test type becomes
        // a new ErrorDefinition with only its type and label, so its severity is CRITICAL and it
        // has no metadata.
        return definitions?.collectionResult?.errorDefinitions?.firstOrNull { it.type == type }
            ?: definitions?.testConnectionResult?.resultDefinitions?.firstOrNull { it.type == type }?.let { ErrorDefinition(it.type, it.typeLabel) }
            ?: throw DefinitionNotFoundException("No error definition of type $type")
    }

    /**
     * An undefined type still gives an error, labelled with the type itself.
     */
    @JvmStatic
    fun toError(type: String, errorData: Collection<ExUnoErrorData>): IError = try {
        getErrorDefinition(type).toError(errorData)
    } catch (e: DefinitionNotFoundException) {
        // Builds the same message as ErrorDefinition.buildMessage, with the type as the label. For
        // example, no texts give the type itself.
        ExUnoError(type, type, errorData.mapNotNull { it.text }.joinToString("\n").ifEmpty { type }, errorData)
    }
}
