/*
 * Builds AcquisitionModel instances filled with random settings for every field the method sets.
 * Each create call draws its flags, enum choices and numbers from one shared SecureRandom, while
 * fresh UUID strings supply the run id and the input file path.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.AcquisitionMode;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.EnergyFormatList;
import it.caen.compass.model.FileFormatList;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.SavingOptionList;
import it.caen.compass.model.SpectrumType;

import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.UUID;

public class AcquisitionModelFactory {

	/**
	 * Seeded with the bytes of a random UUID string and shared by every create call on this
	 * factory.
	 */
	private final SecureRandom sr = new SecureRandom( UUID.randomUUID()
			.toString()
			.getBytes() );

	public AcquisitionModel create() {
		AcquisitionModel model = new AcquisitionModel();

		if ( sr.nextBoolean() ) {
			model.setAcquisitionMode( AcquisitionMode.LIST );
		} else
			model.setAcquisitionMode( AcquisitionMode.WAVES );
		model.setInputFileLoopEnabled( sr.nextBoolean() );
		model.setInputDataFile( Paths.get( UUID.randomUUID()
				.toString() ) );
		model.setAutoTriggerEnabled( sr.nextBoolean() );
		model.setSaveOffline( sr.nextBoolean() );
		model.setSaveRaw( sr.nextBoolean() );
		model.setSaveFiltered( sr.nextBoolean() );
		model.setSaveUnfiltered( sr.nextBoolean() );
		model.setDataSocket( sr.nextBoolean() );
		model.setTimedRunEnabled( sr.nextBoolean() );
		model.setRunId( UUID.randomUUID()
				.toString() );
		model.setAutoIncrementRunId( sr.nextBoolean() );
		// Indexing values() with nextInt(length) gives each constant an equal chance; for example,
		// three constants give indices 0 to 2.
		model.setFileFormatList( FileFormatList.values()[sr.nextInt( FileFormatList.values().length )] );
		// Each SpectrumType gets its own independently drawn file format.
		for ( SpectrumType type : SpectrumType.values() )
			model.setFileFormatSpectrum( FileFormatSpectrum.values()[sr.nextInt( FileFormatSpectrum.values().length )],
					type );
		model.setSaveSpectraOnStop( sr.nextBoolean() );
		model.setPeriodicSpectraSaving( sr.nextBoolean() );
		for ( SpectrumType t : SpectrumType.values() )
			model.setSpectrumTypeEventSavingEnabled( t, sr.nextBoolean() );
		model.setEnergyFormatList( EnergyFormatList.values()[sr.nextInt( EnergyFormatList.values().length )] );
		model.setSavingOptionList( SavingOptionList.values()[sr.nextInt( SavingOptionList.values().length )] );
		model.setLimitedFileSize( sr.nextBoolean() );
		// nextDouble lies in [0,1), so the period falls in [0.1, 86400.0); for example, 0.5 gives
		// 43200.05.
		model.setSpectraAutomaticSavePeriod( sr.nextDouble() * 86399.9 + 0.1 );
		// The same scaling gives a size in [0.01, 1024.0).
		model.setFileSize( sr.nextDouble() * 1023.99 + 0.01 );
		// nextLong is unbounded, so the duration may be negative or any long value.
		model.setTimedRunDuration( sr.nextLong() );
		return model;
	}

}
