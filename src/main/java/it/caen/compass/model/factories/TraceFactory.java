/*
 * Creates a Trace from a random flag and two unbounded, possibly negative ints, plus a random set
 * of probe codes.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Trace;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class TraceFactory {
    
    private final SecureRandom sr = new SecureRandom(UUID.randomUUID().toString().getBytes());
    
    public Trace create() {
        
        Trace t = new Trace(sr.nextBoolean(), sr.nextInt(), sr.nextInt());
        
        Set<Long> s = new HashSet<>();
        
        while ( sr.nextBoolean() ) s.add(sr.nextLong());
        
        // Codes are added until a coin flip fails, so none is common; an empty set is never
        // assigned.
        if ( ! s.isEmpty() )
            t.setAvailableProbeCodes(s);
        
        return t;
    }
    
}
