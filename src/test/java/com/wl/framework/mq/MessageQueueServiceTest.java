/*
 * Sends messages through the framework's message queue service to the RabbitMQ broker and checks
 * both outcomes. A message to a declared exchange arrives on a bound queue. A message to an
 * exchange that does not exist surfaces as MessageQueueException.
 */
package com.wl.framework.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wl.framework.FrameworkTestBase;
import com.wl.framework.mq.exception.MessageQueueException;
import com.wl.framework.mq.service.IMessageQueueService;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class MessageQueueServiceTest extends FrameworkTestBase {

    @Resource(name = "fwMessageQueueService")
    private IMessageQueueService messageQueueService;

    @Resource(name = "fwRabbitConnectionFactory")
    private ConnectionFactory connectionFactory;

    @Resource(name = "fwRabbitTemplate")
    private RabbitTemplate rabbitTemplate;

    @Test
    public void aConfirmedMessageReachesTheBoundQueue() throws Exception {
        // Declares a non-durable, auto-delete direct exchange and a server-named anonymous queue
        // bound with routing key placed. The message then has somewhere to land, and neither
        // object outlasts the test.
        RabbitAdmin admin = new RabbitAdmin(connectionFactory);
        DirectExchange exchange = new DirectExchange("fw.test.orders", false, true);
        Queue queue = new AnonymousQueue();
        admin.declareExchange(exchange);
        admin.declareQueue(queue);
        admin.declareBinding(BindingBuilder.bind(queue).to(exchange).with("placed"));

        String messageId = messageQueueService.sendMessage("fw.test.orders", "placed", "order 42");
        assertNotNull(messageId);
        // receiveAndConvert waits up to 5000 ms and returns null if nothing arrives, which fails
        // the equality check.
        assertEquals("order 42", rabbitTemplate.receiveAndConvert(queue.getName(), 5000));
    }

    @Test
    public void aMessageTheBrokerRefusesEndsInMessageQueueException() {
        try {
            // No exchange named fw.test.missing is declared, so the broker refuses the publish.
            // The assertion passes the full exception message, so it is shown when the prefix
            // check fails.
            messageQueueService.sendMessage("fw.test.missing", "placed", "order 43");
            fail("the broker accepted a message to a missing exchange");
        } catch (MessageQueueException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("send failed(500)"));
        }
    }
}
