/*
 * Stand-in for the phone's IR hardware service ("consumer_ir"), which Robolectric's phone lacks.
 * Tests put it in place with ShadowServiceManager.addBinderService before the activity starts;
 * ConsumerIrManager then reaches it. It sends nothing: it checks the pattern as the hardware
 * service does and keeps the last frequency and pattern for the test to read.
 */
package stubs;

import android.hardware.IConsumerIrService;

public class IrEmitterStub extends IConsumerIrService.Stub {
	public int frequency;
	public int[] pattern;

	@Override
	public boolean hasIrEmitter() {
		return true;
	}

	@Override
	public void transmit(String packageName, int carrierFrequency, int[] times) {
		long total = 0;
		for (int t : times) {
			if (t <= 0)
				throw new IllegalArgumentException("Non-positive IR slice");
			total += t;
		}
		if (total > 2000000)
			throw new IllegalArgumentException("IR pattern too long");
		frequency = carrierFrequency;
		pattern = times;
	}

	@Override
	public int[] getCarrierFrequencies() {
		return new int[] { 30000, 60000 };
	}
}
