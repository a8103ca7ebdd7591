package org.calvolia.file.IO;

import java.util.HashMap;

import org.calvolia.parameters.ParameterMetadata;

/**
 * This class represents a map from parameter names to their data.
 */
public class ParameterMetadataMap extends HashMap<String, ParameterMetadata>{

	/**
	 * Pins the serialization version so serialized maps stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

}
