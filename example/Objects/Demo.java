// Does what the AppStart sub of Demo.b4j does in B4J, which starts the compiled program in this folder.
import com.ab.banano.BANano;

public class Demo {
	public static void main(String[] args) throws Exception {
		BANano banano = new BANano();
		banano.Initialize("BANano", "Demo", 1);
		banano.Header.Title = "Demo";
		banano.Header.AddCSSFile("style.css");
		// Build reads the .b4j file from the working folder's parent and writes ../www/Demo.
		banano.Build("../www");
	}
}
