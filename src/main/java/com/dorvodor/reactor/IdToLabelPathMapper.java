/*
 * Maps a definition identifier, given as a string or ReactorObjectId, to its LabelPath.
 */
package com.dorvodor.reactor;

public interface IdToLabelPathMapper {

    public LabelPath getLabelPath(String definitionId) throws IdentifierMappingException;

    public LabelPath getLabelPath(ReactorObjectId definitionId) throws IdentifierMappingException;

}
