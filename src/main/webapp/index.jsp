<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Cliente talvivan</title></head>
<body>
	<h1>Cliente talvivan</h1>
	<p><a href="autenticar">Autenticarse con talvivan</a></p>
</body>
</html>
