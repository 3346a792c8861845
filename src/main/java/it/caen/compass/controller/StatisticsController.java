/*
 * Declares an empty controller class, with no fields, constructors or methods.
 */
package it.caen.compass.controller;

public class StatisticsController {
}
