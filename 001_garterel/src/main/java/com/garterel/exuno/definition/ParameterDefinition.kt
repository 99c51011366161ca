/*
 * Defines the connection parameters a collector asks for and checks their values. The final
 * validate handles missing or blank values the same way for every subclass, then hands non-blank
 * text to checkValue, which subclasses override with their own format rules. describeValues
 * carries the same rules into toString. Each parameter reports its outcome as a test result of its
 * own error definition, typed invalid_ plus the id. Subclasses set a default through their
 * asOptionalWithDefault methods, which makes an empty value pass.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.result.ITestResult
import java.net.Inet6Address
import java.net.InetAddress

/**
 * A parameter of the connection info. Its validation failures are failed results of its own
 * validation error definition.
 */
interface IParameterDefinition : IConnectionInfoElement {
    val id: String
    /** Null when the parameter is required. */
    val defaultValue: String?
    val validationErrorDefinition: IErrorDefinition

    fun validate(value: String?): ITestResult
}

/**
 * A plain string parameter; required unless it has a default.
 */
open class ParameterDefinition(override val id: String, val label: String) : IParameterDefinition {
    private var description: String? = null
    private var isSensitive = false
    final override var defaultValue: String? = null
        protected set

    /**
     * Built once on first use; for id port the type is invalid_port and the label is built from
     * the parameter's label.
     */
    override val validationErrorDefinition: IErrorDefinition by lazy { ErrorDefinition("invalid_$id", "Invalid $label") }

    open fun withDescription(description: String): ParameterDefinition {
        this.description = description
        return this
    }

    fun asSensitive(): ParameterDefinition {
        isSensitive = true
        return this
    }

    /**
     * A missing or blank value passes only when the parameter has a default.
     */
    final override fun validate(value: String?): ITestResult {
        // Blank counts as missing. Without a default, a blank or null value gives the required
        // message; with a default it passes unchecked, for example an empty port with default 443.
        val problem = if (value.isNullOrBlank()) {
            if (defaultValue == null) "$label is required." else null
        } else {
            checkValue(value)
        }
        return validationErrorDefinition.toTestResult(problem == null, problem)
    }

    /**
     * Returns what is wrong with a non-blank value, or null when it is valid.
     */
    protected open fun checkValue(value: String): String? = null

    protected open fun describeValues(): String = "text"

    override fun toString(): String = "$label ($id): ${describeValues()}, " +
            (defaultValue?.let { "default ${if (isSensitive) "****" else it}" } ?: "required") +
            (if (isSensitive) ", sensitive" else "") + (description?.let { " - $it" } ?: "")
}

class HostnameParameterDefinition(id: String, label: String) : ParameterDefinition(id, label) {
    private val accepted = linkedSetOf<String>()

    fun acceptFqdn() = accept("FQDN")
    fun acceptShortName() = accept("short name")
    fun acceptIpv4() = accept("IPv4")
    fun acceptIpv6() = accept("IPv6")

    private fun accept(form: String): HostnameParameterDefinition {
        accepted.add(form)
        return this
    }

    /**
     * With no accepted forms, every non-blank value fails, since any over an empty set is false.
     */
    override fun checkValue(value: String): String? =
        if (accepted.any { form -> isForm(form, value) }) null else "$label must be one of: ${accepted.joinToString(", ")}."

    private fun isForm(form: String, value: String): Boolean = when (form) {
        "FQDN" -> value.trimEnd('.').split('.').let { labels -> labels.size > 1 && labels.all { isDnsLabel(it) } && !labels.last().all { it.isDigit() } }
        "short name" -> isDnsLabel(value) && !value.all { it.isDigit() }
        "IPv4" -> value.split('.').let { parts -> parts.size == 4 && parts.all { it.length in 1..3 && it.all(Char::isDigit) && it.toInt() <= 255 } }
        else -> value.contains(':') && runCatching { InetAddress.getByName(value) is Inet6Address }.getOrDefault(false)
    }

    private fun isDnsLabel(label: String) = label.length in 1..63 && !label.startsWith('-') && !label.endsWith('-') &&
            label.all { it in 'a'..'z' || it in 'A'..'Z' || it.isDigit() || it == '-' }

    override fun describeValues(): String = "host name (${accepted.joinToString(", ")})"
}

class PortParameterDefinition(id: String, label: String) : ParameterDefinition(id, label) {
    fun asOptionalWithDefault(port: Int): PortParameterDefinition {
        defaultValue = port.toString()
        return this
    }

    /**
     * toIntOrNull gives null for text like 8080a or for values beyond Int, and null in 1..65535 is
     * false, so those values fail too.
     */
    override fun checkValue(value: String): String? =
        if (value.toIntOrNull() in 1..65535) null else "$label must be a whole number from 1 to 65535."

    override fun describeValues(): String = "port 1-65535"
}

class BoundedIntegerParameterDefinition(id: String, label: String) : ParameterDefinition(id, label) {
    private var min: Int? = null

    fun withMin(min: Int): BoundedIntegerParameterDefinition {
        this.min = min
        return this
    }

    fun asOptionalWithDefault(value: Int): BoundedIntegerParameterDefinition {
        defaultValue = value.toString()
        return this
    }

    override fun checkValue(value: String): String? {
        val number = value.toIntOrNull() ?: return "$label must be a whole number."
        // Without a minimum, any whole number passes; with withMin(5), 4 fails and 5 passes.
        return min?.takeIf { number < it }?.let { "$label must be at least $it." }
    }

    override fun describeValues(): String = "whole number" + (min?.let { " >= $it" } ?: "")
}

class EnumParameterDefinition(id: String, label: String) : ParameterDefinition(id, label) {
    private val validValues = linkedMapOf<String, String>()

    /**
     * The value is what is stored in the connection info; the label is what a user sees.
     */
    fun withValidValue(value: String, label: String): EnumParameterDefinition {
        // A repeated value keeps its first position but takes the new label.
        validValues[value] = label
        return this
    }

    fun withValidValue(value: String, label: String, description: String): EnumParameterDefinition = withValidValue(value, "$label ($description)")

    fun asOptionalWithDefault(value: String): EnumParameterDefinition {
        defaultValue = value
        return this
    }

    /**
     * Matches stored values exactly and case-sensitively; labels are not checked.
     */
    override fun checkValue(value: String): String? =
        if (value in validValues) null else "$label must be one of: ${validValues.keys.joinToString(", ")}."

    override fun describeValues(): String = "one of ${validValues.keys}"
}

class BooleanParameterDefinition(id: String, label: String) : ParameterDefinition(id, label) {
    fun asOptionalWithDefault(value: Boolean): BooleanParameterDefinition {
        defaultValue = value.toString()
        return this
    }

    /**
     * Accepts any casing, such as TRUE or False, but no other forms such as yes or 1.
     */
    override fun checkValue(value: String): String? =
        if (value.equals("true", ignoreCase = true) || value.equals("false", ignoreCase = true)) null else "$label must be true or false."

    override fun describeValues(): String = "true or false"
}
