/*
 * Produces a Group with values only for GROUP-level descriptors, each random by type: a coin flip
 * for BOOLEAN, a number in [0, 1000) for DOUBLE, a random UUID string for TEXT.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Group;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;

import java.util.List;
import java.util.UUID;

public class GroupFactory {
    
    public Group create(List<ParameterDescriptor> descriptors) {
        
        Group group = new Group();
        
        descriptors.stream().forEach( p -> {
            
            // Unlike board parameters, no Parameter object is added; values are set directly by
            // descriptor id.
            if ( p.getLevel() != ParameterLevel.GROUP ) return;
            
            
            switch ( p.getType() ) {
                    
                case BOOLEAN:
                    group.setValue(p.getId(), Math.random() < 0.5);
                    break;
                case DOUBLE:
                    group.setValue(p.getId(), Math.random() * 1000.0);
                    break;
                case TEXT:
                    group.setValue(p.getId(), UUID.randomUUID().toString());
                    break;
                    
            }
        });
        
        return group;
    }
}
