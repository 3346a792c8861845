/*
 * Declares no members; everything it has comes from AbstractModel.
 */
package it.caen.compass.model;

public class UserPreferences extends AbstractModel {
}
