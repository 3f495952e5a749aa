/*
 * Server calls: getData returns a ConnectionResult, registration returns a string map and
 * getCities returns a CityResult. Each one reports failure with KonConnectException.
 */
package ru.xe.kon.core;

import java.util.Map;

import ru.xe.kon.core.model.ConnectionResult;

public interface KonHttpFacade {
    
    public abstract ConnectionResult getData(Map<String,String> params, boolean useCaches) throws KonConnectException;
    
    public abstract Map<String,String> registration(Map<String,String> params) throws KonConnectException;
    
    public abstract CityResult getCities(Map<String,String> params) throws KonConnectException;
}
