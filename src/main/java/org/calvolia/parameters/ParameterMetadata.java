package org.calvolia.parameters;

/** What is known of a parameter beside its value; kept by name in ParameterMetadataMap. */
public class ParameterMetadata {
}
