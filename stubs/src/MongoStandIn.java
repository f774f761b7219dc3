// Stand-in for MongoDB (not in Debian): mongo-java-server's memory backend on 127.0.0.1:PORT,
// loaded with the shipped `sequence` seed as an operator would with mongoimport.
// Usage: MongoStandIn PORT DATABASE SEED_FILE

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.bson.Document;

public class MongoStandIn {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        try (MongoClient client = new MongoClient("127.0.0.1", port)) {
            MongoCollection<Document> sequence = client.getDatabase(args[1]).getCollection("sequence");
            for (String line : Files.readAllLines(Paths.get(args[2]))) {
                if (!line.trim().isEmpty()) {
                    sequence.insertOne(Document.parse(line));
                }
            }
        }
        System.out.println("MongoDB stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
