package it.caen.compass.model.fit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FitModelImplTest {

    @Test
    void refusesReversedRange() {
        assertThrows(IllegalArgumentException.class, () -> new FitModelImpl(100d, 10d, 1d));
        FitModel model = new FitModelImpl(0d, 1000d, 1d);
        assertThrows(IllegalArgumentException.class, () -> model.setMinimum(2000d));
        model.setTo(500d);
        assertThrows(IllegalArgumentException.class, () -> model.setFrom(600d));
        assertEquals(0d, model.getFrom());
        model.setFrom(200d);
        assertThrows(IllegalArgumentException.class, () -> model.setTo(100d));
        assertEquals(500d, model.getTo());
    }
}
