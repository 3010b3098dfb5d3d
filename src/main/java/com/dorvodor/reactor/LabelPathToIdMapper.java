package com.dorvodor.reactor;

import java.util.Set;

/** 
 * Interface for looking up the object identifiers for a label path.
 * The set-returning methods return a set, which will contain only one
 * element if the given label path was unique.
 */
public interface LabelPathToIdMapper {

    /**
     * Returns the set of the ids of all objects that match the given
     * label path.
     *
     * @param path the label path to lookup the objects with
     * @return the set of object ids that can be referenced by the
     * label path.
     */
    Set getIdSet(LabelPath path);

    /**
     * Overloads narrow the search by a root id, a node class, or both.
     */
    Set getIdSet(LabelPath path, ReactorObjectId root);

    Set getIdSet(LabelPath path, Class nodeClass);

    /**
     * trustOutsideIds matches the TRUST_OUTSIDE_IDS policy flag in Constants.
     */
    Set getIdSet(LabelPath path, Class nodeClass, boolean trustOutsideIds);

    Set getIdSet(LabelPath path, Class nodeClass, ReactorObjectId root);

    /**
     * Returns the id of a single object that matches the given
     * label path, or null if none match the given label path.
     *
     * @param path the label path to lookup the object with
     * @return an object identifier that matches the given labelPath.
     */
    ReactorObjectId getId(LabelPath path);

    ReactorObjectId getId(LabelPath path, ReactorObjectId root);

    ReactorObjectId getId(LabelPath path, Class nodeClass);

    /**
     * parentFolderId plays the role of the root in the other overloads.
     */
    ReactorObjectId getId(LabelPath path, Class nodeClass, ReactorObjectId parentFolderId);

    /**
     * Returns the id of a single object that matches the given
     * label path, or throws an exception if no object exists
     * for the label path or if the label path is not unique (i.e.
     * if more than one object matches the label path).
     * 
     * @param labelPath the label path to lookup the object with
     * @return an object identifier that matches the given labelPath.
     *  
     * @throws IdentifierMappingException if none match the given label
     * path or if more than one object matches the label path (i.e the label
     * path is not unique).     
     */
    ReactorObjectId getIdForUniqueLabelPath(LabelPath labelPath) throws IdentifierMappingException;

    /**
     * These overloads also throw when the path matches nothing or matches more than one object.
     */
    ReactorObjectId getIdForUniqueLabelPath(LabelPath labelPath, ReactorObjectId parentFolderId)
            throws IdentifierMappingException;

    ReactorObjectId getIdForUniqueLabelPath(LabelPath labelPath, Class nodeClass)
            throws IdentifierMappingException;

    ReactorObjectId getIdForUniqueLabelPath(
    		LabelPath labelPath,
            Class nodeClass,
            ReactorObjectId parentFolderId) throws IdentifierMappingException;

}
