/*
 * Produces a Vga with values only for VGA-level descriptors, using the group factory's per-type
 * rules: coin flip, number in [0, 1000), or UUID text.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;

import java.util.List;
import java.util.UUID;

public class VgaFactory {

    public Vga create(List<ParameterDescriptor> descriptors) {

        Vga v = new Vga();

        descriptors.stream().forEach(p -> {

            if (p.getLevel() != ParameterLevel.VGA) {
                return;
            }

            // Descriptor types other than these three get no value.
            switch (p.getType()) {

                case BOOLEAN:
                    v.setValue(p.getId(), Math.random() < 0.5);
                    break;
                case DOUBLE:
                    v.setValue(p.getId(), Math.random() * 1000.0);
                    break;
                case TEXT:
                    v.setValue(p.getId(), UUID.randomUUID().toString());
                    break;

            }
        });

        return v;
    }
}
