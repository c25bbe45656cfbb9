out=$(printf '%s\n' click /ttv click hi /ttv click die hi /ttv quit click | mvn -q compile exec:java | sed 's/\x1b\[0m//g')
want='You are talking to Villager.
<Steve> hi
<Villager> hi
Villager is busy.
Villager died.'
[ "$out" = "$want" ] || { echo "$out"; exit 1; }
