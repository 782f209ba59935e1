package net.za.pwnconsulting.javaconfig.j2ee.jms;

import java.util.Random;

import javax.jms.DeliveryMode;

class QueueMessageProducerClosure extends Thread {

	private final int index;
	private final QueueMessageProducer producer;
	private final Random random;

	QueueMessageProducerClosure(int index, QueueMessageProducer producer, Random random) {
		this.index = index;
		this.producer = producer;
		this.random = random;
	}

	public void run() {
		System.out.println("Trying to start another transaction blocking in another thread [" + currentThread().toString() + "], [" + index + "]...");

		try {
			System.out.println("Sending text non-transactionally while potentially in a transaction...");
			producer.sendText("Test message of non-transactional messaging", DeliveryMode.PERSISTENT);
		} catch (Exception e) {
			System.out.println("e.getMessage() = " + e.getMessage());
		}

		String vToken = producer.beginTransaction();
		System.out.println("Got token [" + vToken + "] in another thread [" + currentThread().toString() + "]");
		System.out.println("Sending some text (correct token)...  in another thread [" + currentThread().toString() + "]");
		producer.sendText(vToken, "Message [" + index + "]", DeliveryMode.PERSISTENT);

		// Simulate it waiting a bit
		System.out.println("Committing... in another thread [" + currentThread().toString() + "]");
		try {
			Thread.sleep(random.nextInt(1000));
		} catch (Exception e) {
			// ignore
		}
		producer.commitTransaction(vToken);
		System.out.println("Committed...in another thread [" + currentThread().toString() + "], [" + index + "]");
	}
}
